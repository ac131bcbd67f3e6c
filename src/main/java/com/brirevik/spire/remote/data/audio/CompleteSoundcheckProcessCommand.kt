/*
 * Command with no payload fields that is sent under the name /audio/completeSoundCheckProcess, and
 * its reply is an empty response.
 */
package com.brirevik.spire.remote.data.audio

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.JsonClass

@SpireCommandName(commandName = "/audio/completeSoundCheckProcess")
@JsonClass(generateAdapter = true)
public class CompleteSoundcheckProcessCommand : RemoteCommand<EmptyRemoteResponse>()
