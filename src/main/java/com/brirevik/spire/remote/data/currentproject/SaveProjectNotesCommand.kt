package com.brirevik.spire.remote.data.currentproject

import com.brirevik.spire.project.data.metadata.ProjectNotesMetadata
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Updates project notes in a currently open Spire projects.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/currentProject/saveProjectNotes")
class SaveProjectNotesCommand(
    @Json(name = "project_notes") val projectNotes: ProjectNotesMetadata
) : RemoteCommand<EmptyRemoteResponse>()
