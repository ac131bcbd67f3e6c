package com.brirevik.spire.remote.data.currentproject

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sends command to trim regions for the selected tracks.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/currentProject/trimSelectedTracks")
class TrimSelectedTracksCommand(
    @Json(name = "start_time") val startTime: Float,
    @Json(name = "end_time") val endTime: Float
) : RemoteCommand<EmptyRemoteResponse>()
