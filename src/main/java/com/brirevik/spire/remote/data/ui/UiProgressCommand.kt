package com.brirevik.spire.remote.data.ui

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Shows a progress value (0 to 100) on the device's screen, e.g. during a firmware transfer. The
 * reply is an EmptyRemoteResponse.
 */
@SpireCommandName(commandName = "/ui/progress")
@JsonClass(generateAdapter = true)
class UiProgressCommand(
        @Json(name = "progress") val progress: Int
) : RemoteCommand<EmptyRemoteResponse>()
