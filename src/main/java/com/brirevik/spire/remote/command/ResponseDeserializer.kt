/*
 * Wraps a command so that a raw response string is parsed with the command's own deserializer. It
 * falls back to reading the string as an EmptyRemoteResponse through the shared Moshi instance
 * when the command has no deserializer or its deserializer returns null.
 */
package com.brirevik.spire.remote.command

import com.brirevik.spire.json.Global
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer(private val command: RemoteCommand<EmptyRemoteResponse>) : (String) -> RemoteResponse? {

    override operator fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        return command.deserializer?.invoke(response)
                ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
