package com.brirevik.spire.remote.data.metronome

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sends command to set the metronome volume.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/audio/setMetronomeVolume")
class SetMetronomeVolumeCommand(@Json(name = "volume") val volume: Float) : RemoteCommand<EmptyRemoteResponse>()
