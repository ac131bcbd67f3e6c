/*
 * Turns a raw response string into a RemoteResponse for project deletion. It tries the
 * deserializer held by the given RemoteCommand first, and falls back to Moshi's
 * EmptyRemoteResponse adapter.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class ProjectDeleteResponseParser(
    private val handlerHolder: RemoteCommand<*>
) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        // Logs the whole response body at debug level before any parsing is tried.
        Timber.d("Deserializing response = $response")
        val remoteResponse: RemoteResponse?

        remoteResponse = handlerHolder.deserializer?.invoke(response)

        // The fallback runs when the command has no deserializer or its deserializer returns null.
        // The Moshi result goes through fromJsonSafely and is cast to the nullable response type.
        return remoteResponse ?: Global.moshi
            .adapter(EmptyRemoteResponse::class.java)
            .fromJsonSafely(response) as RemoteResponse?
    }
}
