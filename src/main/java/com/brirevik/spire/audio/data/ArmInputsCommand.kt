/*
 * Request tagged with the path "/transport/armInputs". Moshi serializes its list of ArmedTrack
 * entries under the JSON key "armed_inputs" through the adapter that @JsonClass generates.
 */
package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@SpireCommandName("/transport/armInputs")
@JsonClass(generateAdapter = true)
class ArmInputsCommand(
  @Json(name = "armed_inputs")
  val armedInputs: List<ArmedTrack>,
) : RemoteCommand<EmptyRemoteResponse>()
