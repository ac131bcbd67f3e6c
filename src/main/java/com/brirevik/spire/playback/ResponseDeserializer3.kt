package com.brirevik.spire.playback

import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/**
 * Extracts the (optional) response data from the JSON.
 * Uses the command's own deserializer if it has one, otherwise parses an empty response.
 */
class ResponseDeserializer3(private val responseMapper: RemoteCommand<*>) : Function1<String, RemoteResponse?> {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The command's own deserializer wins; if it is null or returns null, the response is
        // parsed as an empty response instead.
        return responseMapper.deserializer?.invoke(response)
                ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
