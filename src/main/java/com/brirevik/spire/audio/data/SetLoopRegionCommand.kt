/*
 * Loop-region request tagged "/transport/setLoopRegion". It carries nullable start and end times
 * under JSON keys with the same names.
 */
package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.brirevik.spire.timeline.TimelineRegion
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName("/transport/setLoopRegion")
@JsonClass(generateAdapter = true)
class SetLoopRegionCommand(
  @Json(name = "startTime")
  val startTime: Float?,
  @Json(name = "endTime")
  val endTime: Float?,
) : RemoteCommand<EmptyRemoteResponse>() {
  /**
   * A null region gives a command with both times null; otherwise both times are copied from the
   * region.
   */
  constructor(timelineRegion: TimelineRegion?) : this(startTime = timelineRegion?.startTime, endTime = timelineRegion?.endTime)
}
