/*
 * Request tagged "/audio/setTrackMute". Moshi writes the track index under "track" and the mute
 * flag under "mute" through its generated adapter.
 */
package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName("/audio/setTrackMute")
@JsonClass(generateAdapter = true)
class SetTrackMuteCommand(
    @Json(name = "track") val trackIndex: Int,
    @Json(name = "mute") val mute: Boolean
) : RemoteCommand<EmptyRemoteResponse>()
