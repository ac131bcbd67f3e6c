/*
 * Request tagged "/transport/seek". Its float playhead position is written under the JSON key
 * "transport_seek_seconds" by the Moshi-generated adapter.
 */
package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName("/transport/seek")
@JsonClass(generateAdapter = true)
class SeekCommand(
  @Json(name = "transport_seek_seconds")
  val playheadSeconds: Float,
) : RemoteCommand<EmptyRemoteResponse>()
