/*
 * Converts LoopRegionValue to and from JSON: a region is an object with startTime and endTime, and
 * JSON null maps to LoopRegionValue.Null. fromJson peeks the next token to pick a branch and uses
 * readStartEndTimes to collect both times as doubles before building the region. Both public
 * methods are synchronized on the adapter.
 */
package com.brirevik.spire.remote.data

import com.brirevik.spire.common.utils.throwError
import com.brirevik.spire.common.utils.zerror
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

class LoopRegionValueJsonAdapter : JsonAdapter<LoopRegionValue>() {
    @Synchronized
    override fun toJson(writer: JsonWriter, value: LoopRegionValue?) {
        when (value) {
            // ValueNotPresent has no JSON form here; zerror is called and nothing is written for
            // it.
            LoopRegionValue.ValueNotPresent -> zerror("Adapter does not support writing ValueNotPresent")
            LoopRegionValue.Null -> writer.nullValue()
            is LoopRegionValue.LoopRegion -> {
                writer.beginObject()
                writer.name("startTime").value(value.start)
                writer.name("endTime").value(value.end)
                writer.endObject()
            }
            null -> {
                zerror("Received unexpected null value")
                writer.nullValue()
            }
        }
    }

    @Synchronized
    override fun fromJson(reader: JsonReader): LoopRegionValue? = when (reader.peek()) {
        JsonReader.Token.NULL -> {
            reader.nextNull<Void>()
            LoopRegionValue.Null
        }
        JsonReader.Token.BEGIN_OBJECT -> {
            val (startTime, endTime) = readStartEndTimes(reader)
            // Both keys are required, and the times are narrowed from Double to Float, so any
            // precision beyond Float is lost.
            if (startTime != null && endTime != null) {
                LoopRegionValue.LoopRegion(startTime.toFloat(), endTime.toFloat())
            } else {
                throwError("Failed to read start or end time from loop region json")
            }
        }
        else -> {
            // Other tokens, such as numbers or arrays, call zerror and yield null without
            // consuming the value.
            zerror("Received json value of unexpected type")
            null
        }
    }

    private fun readStartEndTimes(reader: JsonReader): Pair<Double?, Double?> {
        var startTime: Double? = null
        var endTime: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            val name = reader.nextName() ?: continue
            // Keys may arrive in any order; unknown keys are skipped and a repeated key keeps its
            // last value.
            when (name) {
                "startTime" -> {
                    startTime = reader.nextDouble()
                }
                "endTime" -> {
                    endTime = reader.nextDouble()
                }
                else -> reader.skipValue()
            }
        }
        reader.endObject()

        return startTime to endTime
    }
}
