/*
 * LiveData observer that runs the callback on each change and ignores the Int value, even null.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.Observer

class CallbackCountObserver(val callback: () -> Unit) : Observer<Int?> {
    override fun onChanged(t: Int?) = callback.invoke()
}
