package com.brirevik.spire.h.coroutine

import com.brirevik.spire.h.rx.BehaviorValue
import kotlinx.coroutines.Job
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Delegate for a Job var that mirrors into [isJobActive] whether the assigned job is running.
 */
class ActiveJobProperty(private val isJobActive: BehaviorValue<Boolean>): ReadWriteProperty<Any?, Job?> {
  private var job: Job? = null

  override fun getValue(thisRef: Any?, property: KProperty<*>): Job? {
    return this.job
  }

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: Job?) {
    this.job = value
    if (value == null) {
      isJobActive.value = false
    } else {
      isJobActive.value = true
      // Fires on normal completion, failure or cancellation, clearing the flag if this job is still the assigned one.
      value.invokeOnCompletion {
        if (this.job === value) isJobActive.value = false
      }
    }
  }
}
