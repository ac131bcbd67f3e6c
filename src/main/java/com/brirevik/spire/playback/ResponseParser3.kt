/*
 * Deserializes a response string the same way ResponseDeserializer2 does, in a single expression:
 * the command's deserializer first, then the EmptyRemoteResponse adapter.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseParser3(private val command: RemoteCommand<*>) : Function1<String, RemoteResponse?> {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = " + response)
        // A null result from the deserializer also triggers the fallback, and fromJsonSafely's
        // result is returned unchanged.
        return (command.deserializer?.invoke(response) ?: MoshiProvider.moshi.adapter(
                EmptyRemoteResponse::class.java).fromJsonSafely(response))
    }
}
