/*
 * Command sent as /audio/setMonitoringInput that turns monitoring on or off for one input channel,
 * sending input_channel and a monitor boolean.
 */
package com.brirevik.spire.remote.data.audio

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName(commandName = "/audio/setMonitoringInput")
@JsonClass(generateAdapter = true)
public class SetMonitoringInputCommand(
    @Json(name = "input_channel")
    public val inputChannel: Int,
    @Json(name = "monitor")
    public val monitor: Boolean
): RemoteCommand<EmptyRemoteResponse>()
