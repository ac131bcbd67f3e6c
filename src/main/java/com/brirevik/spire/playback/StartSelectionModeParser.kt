/*
 * Deserializes a response string for a command. The command's own deserializer is tried first, and
 * its result is returned when it is not null. When the deserializer is missing or returns null,
 * the string is decoded through a Moshi adapter for StartSelectionModeCommandResponse, and that
 * result is returned unchanged.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.currentproject.StartSelectionModeCommandResponse
import timber.log.Timber

class StartSelectionModeParser(val command: RemoteCommand<*>) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        val responseObject: RemoteResponse? = command.deserializer?.invoke(response)
        if (responseObject != null) {
            return responseObject
        }

        val jsonAdapter = MoshiProvider.moshi.adapter(StartSelectionModeCommandResponse::class.java)
        return jsonAdapter.fromJsonSafely(response)
    }

}
