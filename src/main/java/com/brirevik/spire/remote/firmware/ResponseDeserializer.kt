/*
 * Turns a raw reply string into a RemoteResponse for one command, trying the command's own
 * deserializer first and otherwise decoding it as an EmptyRemoteResponse with the shared Moshi
 * instance.
 */
package com.brirevik.spire.remote.firmware

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseDeserializer(private val command: RemoteCommand<*>): (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")

        // The fallback also runs when the command's deserializer exists but returns null.
        return command.deserializer?.invoke(response) ?: run {
            val moshi = Global.moshi
            moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
        }
    }
}
