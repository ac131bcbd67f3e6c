/*
 * Converts MachineVersion to and from JSON as a single string rather than an object, and JSON null
 * maps both ways to a Kotlin null.
 */
package com.brirevik.spire.remote.json

import com.brirevik.spire.remote.data.MachineVersion
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * Writes a MachineVersion as its identifier string (e.g. "gamut-r1") and reads it back with
 * MachineVersion.parse.
 */
class SpireMachineTypeJsonAdapter : JsonAdapter<MachineVersion>() {
    override fun toJson(writer: JsonWriter, value: MachineVersion?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value.identifier)
        }
    }

    override fun fromJson(reader: JsonReader): MachineVersion? {
        if (reader.peek() == JsonReader.Token.NULL) {
            // nextNull consumes the null token, so the reader moves on to the next value.
            return reader.nextNull<MachineVersion>()
        }
        return MachineVersion.parse(reader.nextString())
    }
}
