package com.brirevik.spire.common.broadcast

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.brirevik.spire.common.utils.zerror

import timber.log.Timber

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Similar to [LiveData] except known quantity of listeners is made explicit. Furthermore, only
 * one Observer can be registered at a time.
 */
abstract class LiveEvent<T> {

    /** Keeps track of whether the data is previously read */
    private val pending = AtomicBoolean(false)

    /** [ActiveStateLiveData] which [dispatch] uses to deliver values */
    private val callbackLiveData = ActiveStateLiveData<T>()

    /** Strong references to the callbacks, which [callbackLiveData] only holds weakly */
    private val onActiveCallback = ::onActive
    private val onInactiveCallback = ::onInactive

    /**
     * Holds the wrapped observer, not the caller's one, because removeObserver needs the instance
     * that was registered.
     */
    private var observerRef: WeakReference<Observer<T>>? = null

    /**
     * Helper method to call an update event. The provided data will be dispatched to the
     * observer registered to the [LiveEvent] if the LiveEvent is active.
     */
    protected open fun dispatch(value: T) {
        // When this check fails the value is dropped, not buffered for a later observer.
        if (!callbackLiveData.hasObservers()) {
            Timber.w("Not firing LiveEvent, there are no observers")
            return
        }

        // The flag is raised before the value is handed on so the wrapper accepts exactly this
        // delivery.
        pending.set(true)
        callbackLiveData.setValue(value)
    }

    protected open fun onActive() = Unit

    protected open fun onInactive() = Unit

    /**
     * Adds an Observer to the [LiveEvent]
     */
    fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Only one observer is allowed. A second call is logged and ignored.
        if (callbackLiveData.hasObservers()) {
            zerror("Attempted to add observer while one was already added")
            return
        }

        // Callbacks are set before observing so the first activation reaches this class's
        // onActive.
        registerActiveCallbacks()
        val wrappedObserver = wrapObserver(observer)

        callbackLiveData.observe(owner, wrappedObserver)
        observerRef = WeakReference(wrappedObserver)
    }

    fun removeObserver() {
        val observer = observerRef?.get()

        if (observer == null) {
            zerror("No observer to remove")
            return
        }

        // Callbacks are cleared after the removal, so the removal still reaches this class's
        // onInactive.
        callbackLiveData.removeObserver(observer)

        callbackLiveData.setOnActiveCallback(null)
        callbackLiveData.setOnInactiveCallback(null)
    }

    private fun wrapObserver(observer: Observer<in T>): Observer<T> {
        return Observer {
            // Each dispatched value is delivered at most once. A replay of the last value on
            // resubscribe finds the flag false and is skipped.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(it)
            }
        }
    }

    private fun registerActiveCallbacks() {
        callbackLiveData.setOnActiveCallback(WeakReference(onActiveCallback))
        callbackLiveData.setOnInactiveCallback(WeakReference(onInactiveCallback))
    }
}
