/*
 * Adapts a Kotlin lambda to a LiveData Observer that forwards each value.
 */
package com.brirevik.spire.common.extensions

import androidx.lifecycle.Observer

class LambdaObserver<T>(private val callback: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) = callback(value)
}
