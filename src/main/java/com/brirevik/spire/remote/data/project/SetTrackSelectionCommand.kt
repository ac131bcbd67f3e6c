/*
 * Describes the remote command named /currentProject/setTrackSelection, serialised as a single
 * track_selection array of booleans and answered with an empty response.
 */
package com.brirevik.spire.remote.data.project

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName(commandName = "/currentProject/setTrackSelection")
@JsonClass(generateAdapter = true)
class SetTrackSelectionCommand(
    @Json(name = "track_selection")
    val trackSelection: List<Boolean>
) : RemoteCommand<EmptyRemoteResponse>()
