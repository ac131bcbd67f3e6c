/*
 * Turns a raw response string into a RemoteResponse with the given command's deserializer, logging
 * the input first.
 */
package com.brirevik.spire.di.logging

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class SpireResponseParser(private val deserializer: RemoteCommand<*>) : Function1<String, RemoteResponse?> {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        val parser = deserializer.deserializer?.invoke(response)
        // When no deserializer is set, or it yields null, falls back to reading the text as an
        // EmptyRemoteResponse.
        return parser ?:  MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
