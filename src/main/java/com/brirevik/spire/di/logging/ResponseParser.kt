/*
 * Turns a raw response string into a RemoteResponse, first with the command's own deserializer
 * and, when there is none or it yields null, by parsing the string as an EmptyRemoteResponse with
 * the shared Moshi instance.
 */
package com.brirevik.spire.di.logging

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ResponseParser(private val parserProvider: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")

        var result = parserProvider.deserializer?.invoke(response)

        // Covers both a command without a deserializer and one that returns null for this input.
        if (result == null) {
            result = MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
                .fromJsonSafely(response)
        }

        return result
    }
}
