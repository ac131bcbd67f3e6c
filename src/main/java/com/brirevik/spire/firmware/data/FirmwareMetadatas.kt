package com.brirevik.spire.firmware.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One response of the firmware server's latest_mandatory / latest_optional endpoint: the metadata
 * of every machine type's update file. FirmwareMetadataFinder picks the one for the connected
 * machine (by machine_name); FirmwareMetadataRepository caches the whole set as JSON.
 */
@JsonClass(generateAdapter = true)
data class FirmwareMetadatas(
    @Json(name = "metadatas") val metadatas: List<FirmwareMetadataV3>
)
