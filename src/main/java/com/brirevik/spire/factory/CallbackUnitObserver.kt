/*
 * LiveData observer that runs the callback on each Unit emission and ignores the value.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.Observer

class CallbackUnitObserver(val callback: () -> Unit) : Observer<Unit?> {
    override fun onChanged(t: Unit?) = callback.invoke()
}
