/*
 * Property delegate for one SharedPreferences key holding a Long, String, Int, Boolean or Float.
 * The constructor can write the default up front. Reads go through findPreference, and writes go
 * through saveValue. With debugOnly set, reads return the default and writes go to zerror.
 */
package com.brirevik.spire.h.prefs

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.brirevik.spire.common.extensions.findPreference
import com.brirevik.spire.common.utils.throwError
import com.brirevik.spire.common.utils.zerror
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class TypedPreferenceDelegate<T>(
  private val preferences: SharedPreferences,
  private val key: String,
  private val defaultValue: T,
  private val debugOnly: Boolean = false,
  saveIfMissing: Boolean = false
) : ReadWriteProperty<Any?, T> {
  init {
    // If saveIfMissing is true, then just roundtrip the default value to preferences
    // to make sure we actually have it saved.
    if (saveIfMissing) {
      if (!preferences.contains(key)) {
        // An unsupported default type, such as a Double or null, throws IllegalArgumentException
        // here, so construction fails.
        saveValue(key, defaultValue)
      }
    }
  }

  /**
   * The editor opened by run is committed by the trailing apply.
   */
  @SuppressLint("CommitPrefEdits")
  private fun saveValue(key: String, value: Any?) = preferences.edit().run {
    // Checks are by runtime type, so a null value lands in the else branch and throws.
    when (value) {
      is Long -> putLong(key, value)
      is String -> putString(key, value)
      is Int -> putInt(key, value)
      is Boolean -> putBoolean(key, value)
      is Float -> putFloat(key, value)
      else -> throw IllegalArgumentException("This type cannot be saved into Preferences")
    }
  }.apply()

  @Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
  override fun getValue(thisRef: Any?, property: KProperty<*>): T {
    return if (debugOnly) {
      // The stored preference is never read in this mode.
      defaultValue
    } else {
      // A null result from findPreference is treated as an error.
      preferences.findPreference(key, defaultValue) ?: throwError("Could not retrieve value from preferences")
    }
  }

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    // Nothing is saved in this mode.
    if (debugOnly) zerror("Setting debug-only preferences is only allowed in debug builds")
    else saveValue(key, value)
  }
}
