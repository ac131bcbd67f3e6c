/*
 * Parses a raw response string into a RemoteResponse through the command's deserializer. If that
 * deserializer is missing or yields null, it falls back to MoshiProvider.moshi, reading the string
 * as EmptyRemoteResponse through fromJsonSafely.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer2(private val parserProvider: RemoteCommand<*>) : (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        return parserProvider.deserializer?.invoke(response)
            ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response) as RemoteResponse?
    }
}
