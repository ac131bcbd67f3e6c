package com.brirevik.spire.remote.data.masterassistant

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sends command to set master assistant parameters.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/masterAssistant/setParams")
class SetParamsCommand(
    @Json(name = "params") val parameters: List<Float>
) : RemoteCommand<EmptyRemoteResponse>()
