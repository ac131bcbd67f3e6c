package com.brirevik.spire.remote.data.metronome

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Turns the metronome on or off.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/audio/setMetronomeEnabled")
class SetMetronomeEnabledCommand(@Json(name = "enabled") val enabled: Boolean) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Turns the metronome preview (the click heard while not playing) on or off.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/audio/setMetronomePreviewOn")
class SetMetronomePreviewOnCommand(@Json(name = "enabled") val enabled: Boolean) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Sets the project's time signature, e.g. 3/4.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/audio/setTimeSignature")
class SetTimeSignatureCommand(
        @Json(name = "numerator") val numerator: Int,
        @Json(name = "denominator") val denominator: Int
) : RemoteCommand<EmptyRemoteResponse>()
