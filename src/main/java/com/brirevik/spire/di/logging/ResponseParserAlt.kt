/*
 * Performs the same parsing as ResponseParser, written with an early return: the command's
 * deserializer is tried first, and only a missing deserializer or a null result from it falls back
 * to the EmptyRemoteResponse adapter.
 */
package com.brirevik.spire.di.logging

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseParserAlt(private val parserProvider: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")

        val deserialized = parserProvider.deserializer?.invoke(response)
        // The return leaves invoke itself, not just the lambda, because let is inline.
        deserialized?.let { return it }

        return MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
            .fromJsonSafely(response)
    }
}
