/*
 * Request tagged "/audio/setTrackStereoize". Moshi writes the track index under "track" and the
 * stereoize flag under "stereoize" through the adapter that @JsonClass generates.
 */
package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName("/audio/setTrackStereoize")
@JsonClass(generateAdapter = true)
class SetTrackStereoizeCommand(
    @Json(name = "track") val trackIndex: Int,
    @Json(name = "stereoize") val stereoize: Boolean
) : RemoteCommand<EmptyRemoteResponse>()
