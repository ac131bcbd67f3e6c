package com.brirevik.spire.remote.data.metronome

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sends command to set the tempo.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/audio/setTempo")
class SetTempoCommand(@Json(name = "tempo") val tempo: Float) : RemoteCommand<EmptyRemoteResponse>()
