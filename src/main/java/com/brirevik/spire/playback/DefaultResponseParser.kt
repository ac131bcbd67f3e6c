/*
 * Turns a raw response string into a RemoteResponse. The command's own deserializer is tried
 * first, and its non-null result wins. When that deserializer is absent or returns null, the
 * string is decoded with a Moshi adapter for EmptyRemoteResponse, and that result is returned as
 * is.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class DefaultResponseParser(val command: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        val responseObject: RemoteResponse? = command.deserializer?.invoke(response)
        if (responseObject != null) {
            return responseObject
        }

        val jsonAdapter = MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
        return jsonAdapter.fromJsonSafely(response)
    }

}
