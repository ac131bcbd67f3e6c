package com.brirevik.spire.remote.data.manufacturing

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Asks the device for its serial number, when the handshake's state update did not carry it.
 */
@SpireCommandName(commandName = "/manufacturing/getSerialNumber")
class GetSerialNumberCommand : RemoteCommand<GetSerialNumberResponse>()

/**
 * The reply to GetSerialNumberCommand.
 */
@JsonClass(generateAdapter = true)
data class GetSerialNumberResponse(
        @Json(name = "serial_number") val serialNumber: String?) : RemoteResponse
