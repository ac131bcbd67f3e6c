/*
 * Command sent as /audio/startSoundCheck that starts a soundcheck on the channel given in
 * input_channel, with an empty response expected.
 */
package com.brirevik.spire.remote.data.audio

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName(commandName = "/audio/startSoundCheck")
@JsonClass(generateAdapter = true)
public class StartSoundcheckCommand(
    @Json(name = "input_channel")
    public val inputChannel: Int
): RemoteCommand<EmptyRemoteResponse>()
