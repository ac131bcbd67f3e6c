/*
 * Converts a bounce command's raw response string into a RemoteResponse. It first tries the
 * command's own deserializer; if that is missing or returns null, it parses the string as an
 * EmptyRemoteResponse with the shared Moshi instance.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

internal class BounceResponseDeserializer(
        private val command: RemoteCommand<EmptyRemoteResponse>
) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The safe call yields null when the command has no deserializer, which also leads to the
        // fallback parse below.
        var deserializedResponse: RemoteResponse? = command.deserializer?.invoke(response)
        if (deserializedResponse == null) {
            val adapter = MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
            deserializedResponse = adapter.fromJsonSafely(response)
        }
        return deserializedResponse
    }
}
