/*
 * LiveData observer that runs the callback on each change of the observed Int and ignores its
 * value.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.Observer

class CallbackIntegerObserver(val callback: () -> Unit) : Observer<Int?> {
    override fun onChanged(t: Int?) = callback.invoke()
}
