/*
 * Parses a load-project response string into a RemoteResponse, using the command's own
 * deserializer first and otherwise the shared Moshi adapter for EmptyRemoteResponse.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class LoadProjectResponseParser(private val command: RemoteCommand<EmptyRemoteResponse>) :
    Function1<String, RemoteResponse?> {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The elvis also falls back to Moshi when the command's deserializer exists but returns
        // null.
        return command.deserializer?.invoke(response) ?: (MoshiProvider.moshi.adapter(
            EmptyRemoteResponse::class.java
        ).fromJsonSafely(response))
    }

}
