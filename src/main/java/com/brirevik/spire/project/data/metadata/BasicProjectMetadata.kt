package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * The summary fields of ProjectMetadata, as the project list carries them (same JSON names).
 */
@JsonClass(generateAdapter = true)
data class BasicProjectMetadata(
    @Json(name = "name") val name: String = "",
    @Json(name = "id") val id: String = "",
    @Json(name = "created") val created: Date = Date(),
    @Json(name = "modified") val modified: Date = Date(),
    @Json(name = "duration") val duration: Float = 0f,
    @Json(name = "num_tracks") val numTracks: Int = 0,
    @Json(name = "num_track_groups") val numTrackGroups: Int = 0
)
