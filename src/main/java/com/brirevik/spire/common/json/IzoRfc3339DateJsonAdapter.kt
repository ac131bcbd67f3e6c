package com.brirevik.spire.common.json

import com.brirevik.spire.common.utils.IsoDateFormatter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import java.io.IOException
import java.util.Date

/**
 * Reads and writes [Date] as an RFC 3339 / ISO 8601 string, e.g. "2018-02-27T17:09:16Z".
 * JSON null reads as null; a string that can't be parsed reads as null (IsoDateFormatter logs it).
 */
class IzoRfc3339DateJsonAdapter : JsonAdapter<Date>() {
    @Synchronized
    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Date? {
        if (reader.peek() == JsonReader.Token.NULL) {
            return reader.nextNull()
        }
        return IsoDateFormatter.parse(reader.nextString())
    }

    @Synchronized
    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Date?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(IsoDateFormatter.format(value))
        }
    }
}
