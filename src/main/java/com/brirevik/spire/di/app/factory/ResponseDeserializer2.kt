/*
 * Turns response text into a RemoteResponse for the given RemoteCommand, preferring the command's
 * deserializer and falling back to reading the text as an EmptyRemoteResponse with the shared
 * Moshi adapter.
 */
package com.brirevik.spire.di.app.factory

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer2(private val responseFactory: RemoteCommand) : (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = " + response)
        // The elvis fallback applies if the deserializer is absent or if it yields null.
        return responseFactory.deserializer?.invoke(response)
                ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
