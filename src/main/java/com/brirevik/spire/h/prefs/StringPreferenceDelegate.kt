package com.brirevik.spire.h.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * This delegate gives an easy way to set a pre-defined string preference. It can only be used
 * with a [ReadWriteProperty] ie. a "var".
 */
class StringPreferenceDelegate(
  private val prefs: SharedPreferences,
  private val name: String,
  private val defaultValue: String?,
  private val onChange: ((String?, String?) -> Unit)?
): ReadWriteProperty<Any?, String?> {
  override fun getValue(thisRef: Any?, property: KProperty<*>) = prefs.getString(name, defaultValue)

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
    // Read before writing, so [onChange] gets the previous stored value, or the default if unset.
    val oldValue = getValue(this, property)
    // apply() writes to disk asynchronously, but the in-memory value updates at once.
    prefs.edit().putString(name, value).apply()
    onChange?.invoke(oldValue, value)
  }
}
