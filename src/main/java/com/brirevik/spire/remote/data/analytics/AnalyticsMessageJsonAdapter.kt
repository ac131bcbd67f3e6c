/*
 * Converts an AnalyticsMessage to and from a JSON object whose keys are "name" and "properties",
 * stored as eventName and eventProperties. Reading walks the object once, gives each known key to
 * a Moshi delegate adapter and skips other keys. After the object closes, it checks that both
 * fields were set. Writing always emits both keys, name first and then properties. Both fields are
 * required and must not be null in either direction.
 */
package com.brirevik.spire.remote.data.analytics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class AnalyticsMessageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AnalyticsMessage>() {
    /**
     * The indices that selectName returns follow this order (0 for "name", 1 for "properties") and
     * match the when branches in fromJson, so reordering these names would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "properties")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "eventName")

    /**
     * The value type is Any, so each property value goes through Moshi's built-in Object handling
     * and can come back as a map, list, string, Double, boolean or null.
     */
    private val mapOfStringNullableAnyAdapter: JsonAdapter<Map<String, Any?>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Any::class.java), emptySet(), "eventProperties")

    override fun fromJson(reader: JsonReader): AnalyticsMessage {
        var eventName: String? = null
        var eventProperties: Map<String, Any?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here at once, so a null name never reaches the
                // missing-key check below.
                0 -> eventName = stringAdapter.fromJson(reader) ?:
                    throw JsonDataException("Non-null value 'eventName' was null at ${reader.path}")
                1 -> eventProperties = mapOfStringNullableAnyAdapter.fromJson(reader) ?:
                    throw JsonDataException("Non-null value 'eventProperties' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its variable null and throws here; for example,
        // {"name":"x"} fails because eventProperties is still null.
        return AnalyticsMessage(
            eventName = eventName ?: throw JsonDataException(
                "Required property 'eventName' missing at ${reader.path}"),
            eventProperties = eventProperties ?: throw JsonDataException(
                "Required property 'eventProperties' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: AnalyticsMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.eventName)
        writer.name("properties")
        mapOfStringNullableAnyAdapter.toJson(writer, value.eventProperties)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("AnalyticsMessage").append(')') }
}
