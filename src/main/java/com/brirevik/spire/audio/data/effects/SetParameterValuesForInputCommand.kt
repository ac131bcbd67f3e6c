/*
 * Defines the remote command that sets values on a named effect chain for an input channel and
 * expects an empty response. Its param_state maps string keys to floats and defaults to null when
 * not given.
 */
package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@SpireCommandName(commandName = "/effect/setParameterValuesOnInput")
class SetParameterValuesForInputCommand(
    @Json(name = "input_channel") val inputChannel: Int,
    @Json(name = "chain_name") val chainName: String,
    @Json(name = "param_state") val paramState: Map<String, Float>? = null,
) : RemoteCommand<EmptyRemoteResponse>()
