/*
 * Request tagged "/audio/setTrackGainAndPan" that carries one track's gain and pan together. Moshi
 * writes the track index as "track", alongside the floats "gain" and "pan".
 */
package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName("/audio/setTrackGainAndPan")
@JsonClass(generateAdapter = true)
class SetTrackGainAndPanCommand(
    @Json(name = "track") val trackIndex: Int,
    @Json(name = "gain") val gain: Float,
    @Json(name = "pan") val pan: Float
) : RemoteCommand<EmptyRemoteResponse>()
