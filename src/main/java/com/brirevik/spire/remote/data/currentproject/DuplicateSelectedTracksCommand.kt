package com.brirevik.spire.remote.data.currentproject

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Sends command to duplicate regions for the selected tracks.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/currentProject/duplicateSelectedTracks")
class DuplicateSelectedTracksCommand(
    @Json(name = "copy_start_time") val copyStartTime: Float,
    @Json(name = "copy_end_time") val copyEndTime: Float,
    @Json(name = "paste_start_time") val pasteStartTime: Float
) : RemoteCommand<EmptyRemoteResponse>()
