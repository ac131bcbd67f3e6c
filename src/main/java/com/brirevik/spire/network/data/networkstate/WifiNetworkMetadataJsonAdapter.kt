/*
 * Reads and writes WifiNetworkMetadata as a JSON object with the keys Name, Security, Strength and
 * Favorite, handing each value to a Moshi adapter for its type. fromJson gathers the fields into
 * nullable locals while scanning keys in any order, then builds the object. It fails with
 * JsonDataException on a null value or on a missing key. toJson writes the four keys in a fixed
 * order and rejects a null value.
 */
package com.brirevik.spire.network.data.networkstate

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class WifiNetworkMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<WifiNetworkMetadata>() {

    /**
     * selectName returns an index into this list, so the order here must match the branches in
     * fromJson.
     */
    private val options = JsonReader.Options.of(
            "Name",
            "Security",
            "Strength",
            "Favorite")

    /**
     * Serves both the name and the security field.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "name")

    private val byteAdapter = moshi.adapter<Byte>(Byte::class.java, emptySet(), "strength")

    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "favorite")

    override fun fromJson(reader: JsonReader): WifiNetworkMetadata {
        var name: String? = null
        var security: String? = null
        var strength: Byte? = null
        var favorite: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice is read twice, and the later value wins.
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> security = stringAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'security' was null at ${reader.path}")
                2 -> strength = byteAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'strength' was null at ${reader.path}")
                3 -> favorite = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'favorite' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: an object holding only Name, Strength and Favorite is read without error, then
        // fails here with "Required property 'security' missing".
        return WifiNetworkMetadata(
                name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                security ?: throw JsonDataException("Required property 'security' missing at ${reader.path}"),
                strength ?: throw JsonDataException("Required property 'strength' missing at ${reader.path}"),
                favorite ?: throw JsonDataException("Required property 'favorite' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: WifiNetworkMetadata?) {
        // A null value throws instead of writing JSON null; wrapping the adapter in nullSafe
        // handles null before this point.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Security")
        stringAdapter.toJson(writer, value.security)
        writer.name("Strength")
        byteAdapter.toJson(writer, value.strength)
        writer.name("Favorite")
        booleanAdapter.toJson (writer, value.favorite)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(WifiNetworkMetadata)"
    }
}
