/*
 * Wraps project operations on RemoteRequests as suspend functions. Each query builds a command,
 * serializes it into a message body, and pairs it with a matching deserializer in a
 * SerializedCommand. It then suspends until the result callback resumes with a DataResponse. The
 * upload sends metadata JSON to a fixed path and waits for an ErrorCompletion. Failures come back
 * as null or false after a log line.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.toJsonSafely
import com.brirevik.spire.project.model.ProjectListItemModel
import com.brirevik.spire.project.model.ProjectSummary
import com.brirevik.spire.remote.CommandResumer
import com.brirevik.spire.remote.DataResponse
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.ResultCallback
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.project.DoesProjectExistCommand
import com.brirevik.spire.remote.data.project.DoesProjectExistResponse
import com.brirevik.spire.remote.data.project.GetProjectListCommand
import com.brirevik.spire.remote.data.project.GetProjectListResponse
import com.brirevik.spire.remote.data.project.GetProjectMetadataCommand
import com.squareup.moshi.Moshi
import timber.log.Timber
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.full.memberExtensionProperties
import kotlin.reflect.full.memberProperties

class RemoteProjectMetadataStore(
        private val moshi: Moshi,
        private val commandClient: RemoteRequests
) {

    /**
     * Gives a three-way answer: true or false from the reply's exists flag, or null when no body
     * arrived, whether or not an error was reported.
     */
    suspend fun doesProjectExist(projectId: String): Boolean? {
        val command = DoesProjectExistCommand(projectId)
        // suspendCoroutine keeps the call suspended until the ResultCallback resumes the
        // continuation, and the other queries follow the same pattern.
        val response = suspendCoroutine<DataResponse<DoesProjectExistResponse>> { continuation ->
            val request = SerializedCommand(
                    messageName = command.commandName,
                    messageBody = command.serialize(),
                    deserializeResponse = DoesProjectExistDeserializer(command)
            )
            commandClient.sendRequestForResponse(request, ResultCallback(continuation.asRemoteResponseContinuation()))
        }
        val existenceResponse = response.response
        val error = response.error
        if (existenceResponse == null) {
            Timber.w("DoesProjectExistCommand failed: $error")
        }
        return existenceResponse?.exists
    }

    suspend fun getProjectList(): List<ProjectListItemModel>? {
        val command = GetProjectListCommand()
        val response = suspendCoroutine<DataResponse<GetProjectListResponse>> { continuation ->
            val request = SerializedCommand(
                    messageName = command.commandName,
                    messageBody = command.serialize(),
                    deserializeResponse = ProjectListDeserializer(command)
            )
            commandClient.sendRequestForResponse(request, ResultCallback(continuation.asRemoteResponseContinuation()))
        }
        val listResponse = response.response
        val error = response.error
        // The error check comes first, so a reply carrying both an error and a body still yields
        // null rather than a list.
        return when {
            error != null -> {
                Timber.w("error retrieving project metadata list - ${error.label} - ${error.version}")
                null
            }
            // This branch is reached only without an error, so a missing body is logged at debug
            // level. Otherwise each entry becomes a list item model through its summary.
            listResponse == null -> {
                Timber.d("successful project list response but empty body")
                null
            }
            else -> listResponse.projects.map { ProjectListItemModel(ProjectSummary.fromBasicMetadata(it)) }
        }
    }

    suspend fun getProjectMetadata(projectId: String): ProjectMetadata? {
        val command = GetProjectMetadataCommand(projectId)
        val response = suspendCoroutine<DataResponse<ProjectMetadata>> { continuation ->
            val request = SerializedCommand(
                    messageName = command.commandName,
                    messageBody = command.serialize(),
                    deserializeResponse = ProjectMetadataDeserializer(command)
            )
            commandClient.sendRequestForResponse(request, ResultCallback(continuation.asRemoteResponseContinuation()))
        }
        val metadataResponse = response.response
        val errorValue = response.error
        // A body is discarded whenever an error is present. A missing body alone uses the same
        // warning, with label and version printed as null.
        if (metadataResponse == null || errorValue != null) {
            Timber.w("Error retrieving project metadata - ${errorValue?.label} - ${errorValue?.version}")
            return null
        }
        return metadataResponse
    }

    /**
     * Serializes with the injected Moshi rather than the shared provider used for responses. It
     * reports true only when the completion carries no error.
     */
    suspend fun putProjectMetadata(metadata: ProjectMetadata): Boolean {
        val json = metadata.toJsonSafely(moshi)
        // When conversion fails, the method returns before any request is sent.
        if (json == null) {
            zerror("Failed to convert project metadata to string")
            return false
        }
        val response = suspendCoroutine<ErrorCompletion> { continuation ->
            val resumer = CommandResumer(continuation)
            commandClient.sendCommand(
                    "/project/acceptProjectFile",
                    json,
                    resumer
            )
        }
        return response.error == null
    }

}

/**
 * Serializes the command to JSON, or returns null when none of its properties or
 * constructor parameters carry a JSON annotation.
 */
private inline fun <reified T : RemoteCommand<*>> T.serialize(): String? {
    val commandClass = T::class
    // T is reified, so the static command type is inspected. Serialization is skipped only when
    // member properties, extension properties and constructor parameters all lack a JSON
    // annotation.
    val hasNoJsonMembers = commandClass.memberProperties.none { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) } &&
            commandClass.memberExtensionProperties.none { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) } &&
            commandClass.constructors.none { constructor ->
                constructor.parameters.any { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) }
            }
    if (hasNoJsonMembers) {
        return null
    }
    var adapter = MoshiProvider.moshi.adapter(commandClass.java)
    // serializeNulls makes Moshi write null properties as explicit JSON nulls instead of omitting
    // them.
    if (this.serializeNulls) {
        adapter = adapter.serializeNulls()
    }
    val body = adapter.toJsonSafely(this)
    Timber.d("Serialized ${commandClass.simpleName}: $body")
    return body
}

