/*
 * Converts the text of a command's response into a RemoteResponse, and logs the input first.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseMapper(private val dataSource: RemoteCommand<*>) : (String) -> RemoteResponse {
    override fun invoke(response: String): RemoteResponse {
        Timber.d("Deserializing response = $response")
        // Fallback chain: first the command's deserializer, then a Moshi EmptyRemoteResponse
        // parse, then a fresh EmptyRemoteResponse. Each later step runs only when the one before
        // gives null.
        return dataSource.deserializer?.invoke(response)
                ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
                        .fromJsonSafely(response) ?: EmptyRemoteResponse()
    }
}
