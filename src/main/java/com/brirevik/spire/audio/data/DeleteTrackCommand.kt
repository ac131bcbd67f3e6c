package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Deletes a track of the current project; the track is named by its id (the "id" of its
 * TrackMetadata), not by its index. The reply is empty.
 */
@SpireCommandName("/currentProject/deleteTrack")
@JsonClass(generateAdapter = true)
class DeleteTrackCommand(
    @Json(name = "track_id") val trackId: String
) : RemoteCommand<EmptyRemoteResponse>()
