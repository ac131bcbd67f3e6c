package com.brirevik.spire.project.commands

import com.brirevik.spire.remote.data.RemoteResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Reply of the project-creating commands: the id ("guid") of the project the device created.
 */
@JsonClass(generateAdapter = true)
data class ProjectGuidResponse(
    @Json(name = "guid") val guid: String
) : RemoteResponse
