/*
 * Moshi adapter that reads a URL from a JSON string and writes it back as a string.
 */
package com.brirevik.spire.common.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import timber.log.Timber
import java.io.IOException
import java.net.URL

class UrlJsonAdapter : JsonAdapter<URL>() {
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader?): URL? {
        // MalformedURLException is an IOException, so bad URL text is logged and returns null
        // instead of throwing.
        return try {
            URL(reader?.nextString())
        } catch (e: IOException) {
            Timber.e(e, "unable to read URL from JSON")
            null
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter?, value: URL?) {
        // A null writer writes nothing. A write failure is logged and not rethrown.
        writer?.let {
            try {
                it.value(value.toString())
            } catch (e: IOException) {
                Timber.e(e, "unable to write URL to JSON")
            }
        }
    }
}
