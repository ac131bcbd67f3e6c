/*
 * Defines the remote command that assigns a named effect chain to an input channel, serialized as
 * input_channel and chain_name. Moshi generates its adapter, and the annotation supplies the
 * command path.
 */
package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@SpireCommandName(commandName = "/effect/setChainForInput")
class SetChainForInputCommand(
    @Json(name ="input_channel") val inputChannel: Int,
    @Json(name ="chain_name") val chainName: String,
) : RemoteCommand<SetChainForInputCommandResponse>()
