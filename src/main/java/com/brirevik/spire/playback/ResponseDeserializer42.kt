/*
 * Wraps a RemoteCommand as a function from response text to RemoteResponse, with layered
 * fallbacks.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer42 (private val provider: RemoteCommand<*>) : (String) -> RemoteResponse {
    /**
     * Attempt to deserialize the given response using the command's provided deserializer, falling
     * back to the EmptyRemoteResponse.
     */
    override fun invoke(response: String): RemoteResponse {
        Timber.d("Deserializing response = $response")

        val deser = provider.deserializer

        // The order matters: the command-specific deserializer is tried first, so the generic
        // EmptyRemoteResponse parse runs only when it is missing or returns null. The final
        // constructor call keeps the result non-null.
        return (deser?.invoke(response))
                ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response) ?: EmptyRemoteResponse()
    }
}
