/*
 * Reads and writes a WifiNetworkDto by delegating to Moshi's adapter for WifiNetworkMetadata. On
 * read it wraps the parsed object, and on write it unwraps networkInfo, so no extra level of JSON
 * nesting appears.
 */
package com.brirevik.spire.network.data

import com.brirevik.spire.network.data.networkstate.WifiNetworkMetadata
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi adapter for [WifiNetworkDto] (found by Moshi through @JsonClass): the JSON object is the
 * network's [WifiNetworkMetadata] itself.
 */
class WifiNetworkDtoJsonAdapter(moshi: Moshi) : JsonAdapter<WifiNetworkDto>() {

    private val metadataAdapter = moshi.adapter(WifiNetworkMetadata::class.java)

    override fun fromJson(reader: JsonReader): WifiNetworkDto? =
            metadataAdapter.fromJson(reader)?.let { WifiNetworkDto(it) }

    /**
     * Writing null throws, as generated adapters do; a caller that must write null wraps this
     * adapter in nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: WifiNetworkDto?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        metadataAdapter.toJson(writer, value.networkInfo)
    }

    override fun toString(): String = "GeneratedJsonAdapter(WifiNetworkDto)"
}
