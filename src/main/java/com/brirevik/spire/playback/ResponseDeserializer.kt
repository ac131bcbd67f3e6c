/*
 * Turns one command's raw response string into a RemoteResponse. The command's own deserializer is
 * tried first, and Moshi parsing into EmptyRemoteResponse is the fallback.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

/** Deserializes a response into the specified type */
class ResponseDeserializer(private val command: RemoteCommand<*>) : (String) -> RemoteResponse? {

    /** Deserializes a response into the specified type */
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The Moshi fallback also runs when the command's deserializer returns null, not only when
        // the command has none.
        return command.deserializer?.invoke(response) ?: MoshiProvider.moshi
                .adapter(EmptyRemoteResponse::class.java)
                .fromJsonSafely(response)
    }
}
