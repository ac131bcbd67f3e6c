/*
 * Parses a command's raw response string into a RemoteResponse in the same way as
 * ResponseDeserializer, with the steps split into locals. The command's deserializer is tried
 * first, then Moshi's EmptyRemoteResponse adapter.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/**
 * Deserializes a response into the specified type
 */
class ResponseParser(private val command: RemoteCommand<*>) : (String) -> RemoteResponse? {

    /** Deserializes a response into the specified type */
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        val deserializer = command.deserializer
        // The adapter is looked up on every call, even when the command's deserializer will
        // succeed.
        val adapter = MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
        // A null from the command's deserializer also falls through to the empty-response adapter.
        return deserializer?.invoke(response) ?: adapter.fromJsonSafely(response)
    }

}
