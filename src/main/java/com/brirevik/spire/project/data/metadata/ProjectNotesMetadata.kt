package com.brirevik.spire.project.data.metadata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The notes of a project, kept as a content file beside the clips.
 */
@JsonClass(generateAdapter = true)
data class ProjectNotesMetadata(
    @Json(name = "file_name") val fileName: String
)
