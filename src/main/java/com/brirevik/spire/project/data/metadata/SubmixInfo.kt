/*
 * Moshi-serialized submix: a list of track group strings plus an optional rendered track, which
 * stays null when "render" is absent.
 */
package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubmixInfo(
    @Json(name = "track_groups") val trackGroups: List<String>,
    @Json(name = "render") val render: TrackMetadata? = null
)
