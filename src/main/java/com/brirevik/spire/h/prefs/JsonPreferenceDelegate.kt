/*
 * Property delegate that stores a value as JSON in SharedPreferences under one key, converting
 * with the given Moshi adapter.
 */
package com.brirevik.spire.h.prefs

import android.content.SharedPreferences
import com.brirevik.spire.common.extensions.getFromJson
import com.brirevik.spire.common.extensions.putAsJson
import com.squareup.moshi.JsonAdapter
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class JsonPreferenceDelegate<T>(
  private val prefs: SharedPreferences,
  private val adapter: JsonAdapter<T>,
  private val name: String,
  private val somethingIsUnset: Boolean = true
): ReadWriteProperty<Any?, T> {
  override fun getValue(thisRef: Any?, property: KProperty<*>): T {
    // Reads go through getFromJson, which is passed the key, the adapter and somethingIsUnset
    // unchanged.
    return getFromJson(prefs, name, adapter, somethingIsUnset)
  }
  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    // A null value removes the key instead of writing JSON, because apply returns its non-null
    // receiver and so the elvis branch runs only for null.
    value?.apply {
      prefs.putAsJson(name, this, adapter)
    } ?: prefs.edit().remove(name).apply()
  }
}
