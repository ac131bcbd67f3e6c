/*
 * Turns the raw reply to a set-bypassed request into a RemoteResponse;
 * MasterAssistantCommandSender builds one from the SetBypassedCommand it sends and passes it
 * inside a SerializedCommand.
 */
package com.brirevik.spire.di.session.remote

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class SetBypassedResponseDeserializer(private val command: RemoteCommand<*>): (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        // The whole raw reply string is logged at debug level.
        Timber.d("Deserializing response = $response")
        // Falls back to an empty response when the command's own deserializer gives nothing
        val r = command.deserializer?.invoke(response) ?:
        Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
        // The result is null only when both the command's deserializer and the fallback parse give
        // null.
        return r
    }
}
