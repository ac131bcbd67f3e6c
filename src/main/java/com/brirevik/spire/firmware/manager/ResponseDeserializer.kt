/*
 * Turns a raw response string into an EmptyRemoteResponse, preferring the command's own
 * deserializer.
 */
package com.brirevik.spire.firmware.manager

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer(private val responseConfig: RemoteCommand<EmptyRemoteResponse>) : (String) -> EmptyRemoteResponse? {
    override fun invoke(response: String) : EmptyRemoteResponse?  {
        Timber.d("Deserializing response = $response")
        // Moshi parsing is used when the command has no deserializer or when that deserializer
        // returns null.
        return responseConfig.deserializer?.invoke(response) ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
