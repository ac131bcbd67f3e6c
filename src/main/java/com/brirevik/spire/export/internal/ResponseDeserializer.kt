/*
 * Turns a raw response string into a RemoteResponse. It prefers the command's own deserializer and
 * falls back to parsing EmptyRemoteResponse with the shared Moshi instance.
 */
package com.brirevik.spire.export.internal

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

internal class ResponseDeserializer(private val parserOverride: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The fallback also runs when the command has a deserializer but that deserializer returns
        // null.
        return parserOverride.deserializer?.invoke(response)
                ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
