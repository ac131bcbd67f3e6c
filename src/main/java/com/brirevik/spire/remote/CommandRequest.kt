/*
 * Wraps a remote command as an action with no input: when the action runs it builds the command,
 * serializes it to JSON if its class carries a Moshi annotation, and sends it through
 * RemoteRequests. The request's (success, remoteError) callback is repackaged as an
 * ErrorCompletion and passed to the action's completion handler.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.h.rx.NoInputAction
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.hasMoshiAnnotation
import timber.log.Timber

internal class CommandRequest(
    commandClient: RemoteRequests,
    createSimpleCommandBlock: () -> RemoteCommand<EmptyRemoteResponse>
) : NoInputAction<ErrorCompletion>({ onActionCompleted ->
    val command = createSimpleCommandBlock()

    val name = command.commandName

    /**
     * An unannotated command sends no body, so json stays null and the request carries only the
     * command name.
     */
    val json =
        if (command::class.hasMoshiAnnotation()) {
            // When serializeNulls is true, the adapter from serializeNulls() is used in place of the plain one.
            MoshiProvider.moshi.adapter(command.javaClass)
                .run { if (command.serializeNulls) serializeNulls() else this }
                .toJsonSafely(command)
                .also { Timber.d("Serialized ${RemoteCommand::class.simpleName}: $it") }
        } else {
            null
        }

    commandClient.sendRequest(SerializedCommand(name, json, ResponseParser(command)))
    { success, remoteError -> onActionCompleted(ErrorCompletion(success, remoteError)) }
})
