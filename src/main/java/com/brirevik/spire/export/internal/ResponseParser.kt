/*
 * Parses a response string by trying the command's deserializer first and then falling back to a
 * Moshi EmptyRemoteResponse adapter. The result is null when both produce nothing.
 */
package com.brirevik.spire.export.internal

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

internal class ResponseParser(private val parserOverride: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The elvis operator means a null from the command's deserializer also triggers the Moshi
        // fallback.
        return parserOverride.deserializer?.invoke(response)
                ?: Global.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
