package com.brirevik.spire.common.extensions

import android.content.SharedPreferences
import com.brirevik.spire.common.utils.zerror
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

/**
 * Emits the current value on subscribe, then again on every change to key.
 */
internal class PreferenceStreamSource<T>(
        private val preferences: SharedPreferences,
        private val key: String,
        private val value: T
) : FlowableOnSubscribe<T> {
  override fun subscribe(emitter: FlowableEmitter<T>) {
    // This listener allows the Flowable to stay up-to-date after initial subscription
    val listener = object : SharedPreferences.OnSharedPreferenceChangeListener {
      override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, sharedKey: String?) {
        // Ignore any changes that don't match the subscribed Preference key
        if (sharedKey != key) return
        // After a removal, findPreference returns the default, so the default is emitted.
        emitter.emitPreferenceValue()
      }
    }
    preferences.registerOnSharedPreferenceChangeListener(listener)
    // Make sure we unsubscribe when the upstream chain of operators cancels the Flowable
    emitter.setCancellable { preferences.unregisterOnSharedPreferenceChangeListener(listener) }
    // Now that our listener has been attached, fire in the initial value
    emitter.emitPreferenceValue()
  }
  
  private fun FlowableEmitter<T>.emitPreferenceValue() {
    // A null result is not emitted, since RxJava forbids nulls; the stream stays open.
    preferences.findPreference(key, value)
            ?.let { this.onNext(it) }
            ?: zerror("Could not retrieve value from preferences")
  }
}
