/*
 * LiveData observer that runs the callback on each ViewEvent change and ignores the event, even
 * null.
 */
package com.brirevik.spire.factory

import androidx.lifecycle.Observer

class CallbackEventObserver(val callback: () -> Unit) : Observer<ViewEvent> {
    override fun onChanged(t: ViewEvent?) = callback.invoke()
}
