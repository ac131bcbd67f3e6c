package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/**
 * Deserializes a String response
 *
 *     1. If the provider's deserializer is non-null it is invoked to
 *        deserialize the response
 *     2. If the response is null then the `EmptyRemoteResponse` is used
 *     3. If the response is non-null it is returned as a RemoteResponse
 */
class ResponseDeserializer32 (private val provider: RemoteCommand<*>) : (String) -> RemoteResponse {
    /**
     * Attempt to deserialize the given response using the command's provided deserializer, falling
     * back to the EmptyRemoteResponse.
     */
    override fun invoke(response: String): RemoteResponse {
        // Logs the full raw response at debug level before any parsing.
        Timber.d("Deserializing response = $response")

        val deser = provider.deserializer

        // The fallback applies when the deserializer is null or returns null; the response
        // parameter is a non-null String and is never the trigger.
        return (deser?.invoke(response))
                ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response) ?: EmptyRemoteResponse()
    }
}
