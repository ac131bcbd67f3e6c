package com.brirevik.spire.remote.data.audio

import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Switches the device's audio engine mode; the mode travels as its value string (see
 * AudioEngineMode, as in the state update's audio_engine_mode).
 */
@SpireCommandName(commandName = "/audio/setAudioEngineMode")
@JsonClass(generateAdapter = true)
class SetAudioEngineModeCommand(
        @Json(name = "audio_engine_mode") val mode: String
) : RemoteCommand<EmptyRemoteResponse>() {
    constructor(audioEngineMode: AudioEngineMode) : this(audioEngineMode.value)
}

/**
 * Sets the gain (dB) of one input channel (same keys as the state update's input_gains).
 */
@SpireCommandName(commandName = "/audio/setInputGain")
@JsonClass(generateAdapter = true)
class SetInputGainCommand(
        @Json(name = "input_channel") val inputChannel: Int,
        @Json(name = "gain") val gain: Float
) : RemoteCommand<EmptyRemoteResponse>()
