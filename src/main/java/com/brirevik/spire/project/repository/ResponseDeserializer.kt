/*
 * Turns a raw response string into a RemoteResponse for one command and can be used as a plain
 * function. The command's own deserializer is tried first. When that deserializer is absent or
 * returns null, the text is parsed with Moshi as an EmptyRemoteResponse through fromJsonSafely.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer(private val command: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override operator fun invoke(response: String): RemoteResponse? {
        Timber.v("Deserializing response = $response")

        val deserialized = command.deserializer?.invoke(response) ?: run {
            // Empty response
            MoshiProvider.moshi.adapter(
                EmptyRemoteResponse::class.java
            ).fromJsonSafely(response)
        }

        return deserialized
    }
}
