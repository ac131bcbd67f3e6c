package com.brirevik.spire.project.data.metadata

import com.brirevik.spire.common.utils.UuidGenerator
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A group of tracks; a submix may render groups into one track.
 */
@JsonClass(generateAdapter = true)
data class TrackGroupMetadata(
    @Json(name = "id") val id: String = UuidGenerator.newUuid(),
    @Json(name = "tracks") val tracks: List<TrackMetadata> = emptyList(),
    @Json(name = "submix") val submix: SubmixInfo? = null
)
