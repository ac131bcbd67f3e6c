/*
 * Command sent as /audio/stopSoundCheck that stops the soundcheck; it has no fields, so the
 * request names no channel.
 */
package com.brirevik.spire.remote.data.audio

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.JsonClass

@SpireCommandName(commandName = "/audio/stopSoundCheck")
@JsonClass(generateAdapter = true)
public class StopSoundcheckCommand : RemoteCommand<EmptyRemoteResponse>()
