/*
 * Turns a raw response string into a RemoteResponse, logging it first: the command's own
 * deserializer is tried, otherwise the shared Moshi adapter decodes it as an EmptyRemoteResponse.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class JsonResponseParser(private val decoderRegistry: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The elvis fallback runs when deserializer is null and also when it returns null.
        return decoderRegistry.deserializer?.invoke(response)
            ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
