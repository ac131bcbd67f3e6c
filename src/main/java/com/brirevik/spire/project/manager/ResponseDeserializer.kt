/*
 * Turns a raw response string into a RemoteResponse, using the command's own deserializer when it
 * has one and otherwise parsing the string as an EmptyRemoteResponse with Moshi.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/**
 * Custom deserializer to map the remote response to its proper object.
 */
class ResponseDeserializer(private val parserSource: RemoteCommand<*>): (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")

        // The Moshi fallback runs both when the command has no deserializer and when its
        // deserializer returns null.
        return parserSource.deserializer?.let { it(response) }
            ?: run {
                val adapter = MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
                adapter.fromJsonSafely(response) as RemoteResponse?
            }
    }
}
