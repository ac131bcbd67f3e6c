/*
 * Sends project commands (clear undo/redo history, unload, load) through RemoteRequests and
 * suspends each caller until a reply arrives. Each method builds its command and serializes a JSON
 * body only when the command class has Moshi annotations. It then pairs the command name and body
 * with a response parser in a SerializedCommand. That request goes to sendRequest with a
 * SendFileResumer wrapping the coroutine continuation, and the coroutine stays suspended until
 * that continuation is resumed with an ErrorCompletion.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SendFileResumer
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.hasMoshiAnnotation
import com.brirevik.spire.remote.data.project.ClearUndoRedoHistoryCommand
import com.brirevik.spire.remote.data.project.LoadProjectCommand
import com.brirevik.spire.remote.data.project.UnloadCurrentProjectCommand
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

class RemoteProjectControl(private val commandClient: RemoteRequests) : ProjectControl {
    override suspend fun clearUndoRedoHistory() {
        val commandName: String
        val request = run {
            val command = ClearUndoRedoHistoryCommand()
            commandName = command.commandName

            // Only commands with Moshi-annotated members get a JSON body.
            val msgBody = if (command::class.hasMoshiAnnotation())
                MoshiProvider.moshi.adapter(ClearUndoRedoHistoryCommand::class.java).run {
                    // When the command is enabled, the adapter writes null properties as explicit
                    // JSON nulls instead of leaving them out.
                    if (command.isEnabled) serializeNulls() else this
                }.toJsonSafely(command).also {
                    Timber.d(
                        "Serialized ${command::class.simpleName}: $it"
                    )
                } else null

            val parser = ResponseDeserializer(command)
            SerializedCommand(commandName, msgBody, parser)
        }
        // The completion is awaited but its result is discarded, so callers learn nothing about
        // success or failure from this call.
        suspendCoroutine<ErrorCompletion> { cont ->
            commandClient.sendRequest(request, SendFileResumer(cont))
        }
    }

    override suspend fun unloadCurrentProject(): Boolean {
        val commandName: String
        val request = run {
            val command = UnloadCurrentProjectCommand()
            commandName = command.commandName

            // Only commands with Moshi-annotated members get a JSON body.
            val msgBody = if (command::class.hasMoshiAnnotation())
                MoshiProvider.moshi.adapter(UnloadCurrentProjectCommand::class.java).run {
                    if (command.isEnabled) serializeNulls() else this
                }.toJsonSafely(command).also {
                    Timber.d(
                        "Serialized ${command::class.simpleName}: $it"
                    )
                } else null

            // Unload replies go through UnloadProjectResponseParser, whose fallback is likewise
            // EmptyRemoteResponse.
            val parser = UnloadProjectResponseParser(command)
            SerializedCommand(commandName, msgBody, parser)
        }
        // Only the success flag of the ErrorCompletion is returned; any other detail it carries is
        // dropped here.
        return suspendCoroutine<ErrorCompletion> { cont ->
            commandClient.sendRequest(request, SendFileResumer(cont))
        }.success
    }

    override suspend fun loadProject(metadata: ProjectMetadata): Boolean {
        val commandName: String
        val request = run {
            // Only the project id from the metadata goes into the command; no other metadata field
            // is sent.
            val command = LoadProjectCommand(metadata.id)
            commandName = command.commandName

            // Only commands with Moshi-annotated members get a JSON body.
            val msgBody = if (command::class.hasMoshiAnnotation())
                MoshiProvider.moshi.adapter(LoadProjectCommand::class.java).run {
                    if (command.isEnabled) serializeNulls() else this
                }.toJsonSafely(command).also {
                    Timber.d(
                        "Serialized ${command::class.simpleName}: $it"
                    )
                } else null

            // LoadProjectResponseParser tries the command's own deserializer first and falls back
            // to parsing an EmptyRemoteResponse.
            val parser = LoadProjectResponseParser(command)
            SerializedCommand(commandName, msgBody, parser)
        }
        return suspendCoroutine<ErrorCompletion> { cont ->
            commandClient.sendRequest(request, SendFileResumer(cont))
        }.success
    }
}
