/*
 * Turns a raw response string into a RemoteResponse using the command's own deserializer, cast to
 * RemoteResponse. If the command has no deserializer or it returns null, Moshi parses the text as
 * an EmptyRemoteResponse through fromJsonSafely.
 */
package com.brirevik.spire.common.utils

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer(
    private val parserHolder: RemoteCommand<*>
) : (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        return parserHolder.deserializer?.invoke(response) as RemoteResponse?
            ?: Global.moshi.adapter(EmptyRemoteResponse::class.java)
                .fromJsonSafely(response)
    }
}
