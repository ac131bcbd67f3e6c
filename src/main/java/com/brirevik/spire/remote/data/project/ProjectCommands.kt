package com.brirevik.spire.remote.data.project

import com.brirevik.spire.project.data.metadata.BasicProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Starts a bounce of the current project; the type and file format travel as their value strings
 * (see BounceType, AudioFormat). Progress and completion arrive as /currentProject/bounce* events.
 */
@SpireCommandName(commandName = "/currentProject/bounce")
@JsonClass(generateAdapter = true)
class BounceCommand(
        @Json(name = "bounce_type") val bounceTypeValue: String,
        @Json(name = "file_type") val fileTypeValue: String
) : RemoteCommand<EmptyRemoteResponse>() {
    constructor(bounceType: BounceType, fileType: AudioFormat) : this(bounceType.value, fileType.value)
}

/**
 * Cancels the running bounce.
 */
@SpireCommandName(commandName = "/currentProject/cancelBounce")
class CancelBounceCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Clears the current project's undo and redo history.
 */
@SpireCommandName(commandName = "/currentProject/clearUndoRedoHistory")
class ClearUndoRedoHistoryCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Loads the project with the given id on the device.
 */
@SpireCommandName(commandName = "/project/load")
@JsonClass(generateAdapter = true)
class LoadProjectCommand(
        @Json(name = "project_id") val projectId: String
) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Unloads the device's current project.
 */
@SpireCommandName(commandName = "/currentProject/unload")
class UnloadCurrentProjectCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Creates a new, empty project on the device and loads it.
 */
@SpireCommandName(commandName = "/project/createAndLoadNew")
class CreateAndLoadNewProjectCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Deletes a project from the device.
 */
@SpireCommandName(commandName = "/project/delete")
@JsonClass(generateAdapter = true)
class DeleteProjectCommand(
        @Json(name = "project_id") val projectId: String
) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Deletes one file on the device (e.g. a bounced file once it was fetched), by its device path.
 */
@SpireCommandName(commandName = "/project/deleteFile")
@JsonClass(generateAdapter = true)
class DeleteFileCommand(
        @Json(name = "path") val path: String
) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Asks whether a project with the given id exists on the device.
 */
@SpireCommandName(commandName = "/project/doesProjectExist")
@JsonClass(generateAdapter = true)
class DoesProjectExistCommand(
        @Json(name = "project_id") val projectId: String
) : RemoteCommand<DoesProjectExistResponse>()

/**
 * The reply to DoesProjectExistCommand.
 */
@JsonClass(generateAdapter = true)
data class DoesProjectExistResponse(
        @Json(name = "exists") val exists: Boolean) : RemoteResponse

/**
 * Asks for the list of the device's projects (their basic metadata).
 */
@SpireCommandName(commandName = "/project/getList")
class GetProjectListCommand : RemoteCommand<GetProjectListResponse>()

/**
 * The reply to GetProjectListCommand.
 */
@JsonClass(generateAdapter = true)
data class GetProjectListResponse(
        @Json(name = "projects") val projects: List<BasicProjectMetadata> = emptyList()) : RemoteResponse

/**
 * Asks for the full metadata of one project; the reply is the project's ProjectMetadata JSON.
 */
@SpireCommandName(commandName = "/project/getMetadata")
@JsonClass(generateAdapter = true)
class GetProjectMetadataCommand(
        @Json(name = "project_id") val projectId: String
) : RemoteCommand<ProjectMetadata>()
