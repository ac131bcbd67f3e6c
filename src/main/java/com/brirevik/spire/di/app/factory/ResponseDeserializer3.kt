/*
 * Maps a response string to a RemoteResponse: the RemoteCommand's deserializer is tried first, and
 * the shared Moshi adapter for EmptyRemoteResponse is used when that gives nothing.
 */
package com.brirevik.spire.di.app.factory

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer3(private val responseFactory: RemoteCommand) : (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = " + response)
        // Nothing comes from the first branch when deserializer is null or when its call returns
        // null, so the Moshi parse then decides the result.
        return responseFactory.deserializer?.invoke(response)
                ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
