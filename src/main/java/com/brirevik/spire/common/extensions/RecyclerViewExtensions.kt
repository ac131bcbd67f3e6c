/*
 * Attaches an adapter to a RecyclerView and sets it to null when the given lifecycle reaches
 * ON_DESTROY, so the view drops its adapter reference.
 */
package com.brirevik.spire.common.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.setAutoClearedAdapter(adapter: RecyclerView.Adapter<*>, lifecycle: Lifecycle) {
  setAdapter(adapter)
  lifecycle.addObserver(object : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
      setAdapter(null)
    }
  })
}
