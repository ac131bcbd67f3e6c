package com.brirevik.spire.remote.data.firmware

import com.brirevik.spire.remote.data.RemoteResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The reply to GetModusMachineNameCommand: the machine's name, e.g. "gamut-r1" (see MachineVersion.parse).
 */
@JsonClass(generateAdapter = true)
data class GetModusMachineNameResponse(
        @Json(name = "machine_name") val machineName: String) : RemoteResponse
