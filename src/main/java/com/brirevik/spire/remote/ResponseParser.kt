/*
 * Turns a raw response string into an EmptyRemoteResponse and can be passed anywhere a
 * String-to-response function is expected.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import timber.log.Timber

class ResponseParser(private val customParser: RemoteCommand<EmptyRemoteResponse>): (String) -> EmptyRemoteResponse? {
    override fun invoke(response: String): EmptyRemoteResponse? {
        Timber.d("Deserializing response = $response")

        // The command's own deserializer is used first; if it is absent or returns null, the
        // shared Moshi adapter parses the string instead.
        val customDeserializedResponse = customParser.deserializer?.invoke(response)

        return customDeserializedResponse
                ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
