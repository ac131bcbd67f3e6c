package com.brirevik.spire.common.broadcast

import androidx.lifecycle.MutableLiveData

import java.lang.ref.WeakReference

/**
 * Exposes [LiveData] callbacks when first subscriber is added and last subscriber is removed. For this to work, don't
 * expose or store an instance of this class and make sure to always use [onActive] and [onInactive] on external observers.
 *
 * NOTE: Setting the callbacks is not lifecycle aware and will not be hooked into lifecycle like
 * [android.arch.lifecycle.LifecycleObserver] methods
 */
class ActiveStateLiveData<T> : MutableLiveData<T>() {
    /**
     * Callbacks are held only weakly. Once nothing else references the function, it can be
     * collected and the callback silently stops firing.
     */
    private var onActiveCallback: WeakReference<Function0<Unit>>? = null
    private var onInactiveCallback: WeakReference<Function0<Unit>>? = null

    override fun onActive() {
        super.onActive()
        onActiveCallback?.get()?.invoke()
    }

    override fun onInactive() {
        super.onInactive()
        onInactiveCallback?.get()?.invoke()
    }

    /**
     * Passing null clears the callback.
     */
    fun setOnActiveCallback(callback: WeakReference<Function0<Unit>>?) {
        onActiveCallback = callback
    }

    fun setOnInactiveCallback(callback: WeakReference<Function0<Unit>>?) {
        onInactiveCallback = callback
    }
}
