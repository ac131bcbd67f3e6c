/*
 * Wraps Moshi parsing and serialization so that any Exception gives a null result instead of being
 * thrown. When printErrors is set, the failure is logged through zerror with its message, or with
 * its class if it has no message.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror
import com.squareup.moshi.JsonAdapter
import okio.BufferedSource

fun <T> JsonAdapter<T>.fromJsonSafely(json: String, printErrors: Boolean = true): T? =
    try {
        fromJson(json)
    } catch (e: Exception) {
        if (printErrors) zerror(e.localizedMessage ?: ("Exception without message: " + e.javaClass))
        null
    }

/**
 * If parsing fails partway through, the source may already have been partly consumed.
 */
fun <T> JsonAdapter<T>.fromJsonSafely(source: BufferedSource, printErrors: Boolean = true): T? =
    try {
        fromJson(source)
    } catch (e: Exception) {
        if (printErrors) zerror(e.localizedMessage ?: ("Exception without message: " + e.javaClass))
        null
    }

/**
 * A null result means serialization threw.
 */
fun <T> JsonAdapter<T>.toJsonSafely(value: T, printErrors: Boolean = true): String? =
    try {
        toJson(value)
    } catch (e: Exception) {
        if (printErrors){ zerror(e.localizedMessage ?: ("Exception without message: " + e.javaClass)) }
        null
    }
