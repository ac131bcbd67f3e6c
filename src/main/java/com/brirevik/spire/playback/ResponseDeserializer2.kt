/*
 * Turns a response string into a RemoteResponse. It uses the command's own deserializer first and
 * falls back to the EmptyRemoteResponse adapter from MoshiProvider.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer2(private val command: RemoteCommand<*>) : Function1<String, RemoteResponse?> {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = " + response)

        val deserializedResponse = command.deserializer?.invoke(response)

        // The fallback runs both when the command has no deserializer and when the deserializer
        // returns null.
        return deserializedResponse ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
