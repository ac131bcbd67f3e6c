/*
 * Converts the response string of an end-transaction command into a RemoteResponse. The command's
 * deserializer is tried first, and Moshi's EmptyRemoteResponse adapter is used when that is absent
 * or yields null.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber as L

class EndTransactionResponseParser(
    private val command: RemoteCommand<EmptyRemoteResponse>
) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        L.d("Deserializing response = $response")
        // A null from this expression reaches the caller as a null RemoteResponse.
        return command.deserializer?.invoke(response)
            ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java).fromJsonSafely(response)
    }
}
