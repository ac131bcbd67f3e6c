package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/**
 * Deserializes one command's raw response. If the custom deserializer is absent or returns null,
 * EmptyRemoteResponse is used instead. The result can still be null.
 */
class RemoteResponseDeserializer(
    private val customDeserializerProvider: RemoteCommand<*>
) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")

        // A custom deserializer from the command definition is used when present
        return customDeserializerProvider.deserializer?.invoke(response)
        // Otherwise deserialize the value as [EmptyRemoteResponse]
                ?: MoshiProvider.moshi.adapter(EmptyRemoteResponse::class.java)
                    .fromJsonSafely(response)
    }
}
