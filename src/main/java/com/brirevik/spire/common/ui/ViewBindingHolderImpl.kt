package com.brirevik.spire.common.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

/**
 * Holds a screen's view binding for as long as its view lives. ViewBindingHolderImpl_LifecycleAdapter
 * calls onDestroyView on ON_DESTROY of the view lifecycle the binding was registered with, which
 * drops the binding so the destroyed views are not kept.
 */
class ViewBindingHolderImpl<T : Any> : LifecycleObserver {

    var binding: T? = null
        private set

    private var lifecycle: Lifecycle? = null

    /**
     * Keeps binding until owner's lifecycle is destroyed (pass a fragment's viewLifecycleOwner).
     */
    fun initBinding(binding: T, owner: LifecycleOwner): T {
        this.binding = binding
        lifecycle = owner.lifecycle.also { it.addObserver(this) }
        return binding
    }

    fun requireBinding(): T =
        binding ?: throw IllegalStateException("Binding accessed before initBinding or after onDestroyView")

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        lifecycle?.removeObserver(this)
        lifecycle = null
        binding = null
    }
}
