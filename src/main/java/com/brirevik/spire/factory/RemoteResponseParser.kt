/*
 * A function object that turns a raw response string into a RemoteResponse. The command's own
 * deserializer is tried first. If that deserializer is absent or returns null, the string is
 * parsed with Global.moshi as an EmptyRemoteResponse.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class RemoteResponseParser(private val parserProvider: RemoteCommand<*>) :
    (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        return parserProvider.deserializer?.invoke(response)
            ?: Global.moshi.adapter(EmptyRemoteResponse::class.java)
                .fromJsonSafely(response) as RemoteResponse?
    }
}
