/*
 * Adds typed, JSON and reactive access to SharedPreferences: findPreference chooses the getter by
 * the default's runtime type, the JSON pair converts through a Moshi adapter, and
 * getPreferenceStream wraps PreferenceStreamSource in a Flowable that keeps the latest value under
 * backpressure.
 */
package com.brirevik.spire.common.extensions

import android.content.SharedPreferences
import com.brirevik.spire.common.utils.zerror
import com.squareup.moshi.JsonAdapter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

fun SharedPreferences.containsNonNullString(key: String): Boolean =
        this.contains(key) && this.getString(key, null) != null

fun <T> SharedPreferences.findPreference(key: String, default: T): T? {
  // The default's runtime type selects the getter: a default of 5 reads an Int, 5L reads a Long,
  // and a null default or any other type logs an error and returns null.
  val output: Any? = when (default) {
    is Long -> getLong(key, default)
    is String -> getString(key, default)
    is Int -> getInt(key, default)
    is Boolean -> getBoolean(key, default)
    is Float -> getFloat(key, default)
    else -> {
      zerror("This type cannot be retrieved from Preferences")
      return null
    }
  }
  @Suppress("UNCHECKED_CAST") //If the above works, then this cast is safe
  return output as T?
}

fun <T> SharedPreferences.getFromJson(
        key: String,
        adapter: JsonAdapter<T>,
        lenient: Boolean = true
): T? {
  // A missing key yields the empty default, so both missing and empty values give null.
  val json = getString(key, "")
  
  return if (json.isNullOrEmpty()) {
    null
  } else {
    adapter.fromJsonSafely(json, lenient)
  }
}

fun <T> SharedPreferences.getPreferenceStream(preferenceKey: String, preferenceDefault: T): Flowable<T> {
  return Flowable.create(
          PreferenceStreamSource(this, preferenceKey, preferenceDefault),
          BackpressureStrategy.LATEST
  )
}

fun <T> SharedPreferences.putAsJson(
        key: String,
        value: T,
        adapter: JsonAdapter<T>
) {
  val json = adapter.toJsonSafely(value)
  // apply writes to disk asynchronously, while a read right after it already sees the new value in
  // memory.
  edit().putString(key, json).apply()
}

fun SharedPreferences.remove2(key: String) {
  edit().remove(key).apply()
}

/**
 * [SharedPreferences.getFromJson] with the preferences passed first. A missing or unreadable value
 * is returned as null.
 */
@Suppress("UNCHECKED_CAST")
@JvmName("getFromJsonIn")
fun <T> getFromJson(prefs: SharedPreferences, key: String, adapter: JsonAdapter<T>, lenient: Boolean = true): T =
        prefs.getFromJson(key, adapter, lenient) as T
