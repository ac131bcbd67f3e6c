/*
 * Turns the raw reply text for a complete-soundcheck-process command into a RemoteResponse.
 * RemoteSoundcheckControl attaches it as the parser in that command's SerializedCommand.
 */
package com.brirevik.spire.audio.engine.soundcheck

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class CompleteSoundcheckResponseParser(private val command: RemoteCommand<EmptyRemoteResponse>) :
    (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The Moshi fallback runs both when the command has no deserializer and when its
        // deserializer returns null. The text is then read as EmptyRemoteResponse.
        return command.deserializer?.invoke(response)
            ?: MoshiProvider.Global.moshi.adapter(EmptyRemoteResponse::class.java)
                .fromJsonSafely(response)
    }
}
