package com.brirevik.spire.remote.data.masterassistant

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Cancels the master assistant's running analysis.
 */
@SpireCommandName("/masterAssistant/cancelAnalysis")
class CancelAnalysisCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Bypasses the master assistant's processing, or turns it back on.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/masterAssistant/setBypassed")
class SetBypassedCommand(
    @Json(name = "bypassed") val bypassed: Boolean
) : RemoteCommand<EmptyRemoteResponse>()
