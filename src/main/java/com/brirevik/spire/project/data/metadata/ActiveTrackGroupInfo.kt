package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Names the track group that is currently active in a project.
 */
@JsonClass(generateAdapter = true)
data class ActiveTrackGroupInfo(
    @Json(name = "id") val id: String
)
