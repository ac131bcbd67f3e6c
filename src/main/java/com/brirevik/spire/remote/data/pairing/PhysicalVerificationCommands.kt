package com.brirevik.spire.remote.data.pairing

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Asks the device whether this client must still be confirmed on the device itself (physical
 * verification). The reply is an IsPhysicalVerificationNeededResponse.
 */
@SpireCommandName(commandName = "/pairing/isPhysicalVerificationNeeded")
@JsonClass(generateAdapter = true)
class IsPhysicalVerificationNeededCommand(
        @Json(name = "client_unique_id") val clientUID: String
) : RemoteCommand<IsPhysicalVerificationNeededResponse>()

/**
 * The reply to IsPhysicalVerificationNeededCommand: true while the client still has to be
 * confirmed on the device.
 */
@JsonClass(generateAdapter = true)
data class IsPhysicalVerificationNeededResponse(
        @Json(name = "needed") val needIt: Boolean) : RemoteResponse

/**
 * Tells the device that this client finished physical verification. The reply is an
 * EmptyRemoteResponse.
 */
@SpireCommandName(commandName = "/pairing/completePhysicalVerification")
@JsonClass(generateAdapter = true)
class CompletePhysicalVerificationCommand(
        @Json(name = "client_unique_id") val clientUID: String
) : RemoteCommand<EmptyRemoteResponse>()
