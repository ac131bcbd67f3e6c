package com.brirevik.spire.remote.data.firmware

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Asks the device for its app (firmware) version and remote API version. The reply has the keys of
 * SpireDeviceVersionInfo.
 */
@SpireCommandName(commandName = "/firmware/getAppVersion")
class FirmwareGetAppVersionCommand : RemoteCommand<FirmwareGetAppVersionResponse>()

/**
 * The reply to FirmwareGetAppVersionCommand (same keys as SpireDeviceVersionInfo).
 */
@JsonClass(generateAdapter = true)
data class FirmwareGetAppVersionResponse(
        @Json(name = "modusAppVersion") val modusAppVersion: String,
        @Json(name = "apiVersion") val apiVersion: String,
        @Json(name = "simulator") val simulator: Boolean = false,
        @Json(name = "recoveryState") val recoveryState: Int = 0) : RemoteResponse

/**
 * The version query of older firmware, which does not know FirmwareGetAppVersionCommand.
 */
@SpireCommandName(commandName = "/firmware/getVersion")
class FirmwareOldGetVersionCommand : RemoteCommand<FirmwareOldGetVersionResponse>()

/**
 * The reply to FirmwareOldGetVersionCommand: the version's three numbers only (myint major,
 * mfourth minor, mthird patch).
 */
@JsonClass(generateAdapter = true)
data class FirmwareOldGetVersionResponse(
        @Json(name = "major") val myint: Int,
        @Json(name = "minor") val mfourth: Int,
        @Json(name = "patch") val mthird: Int) : RemoteResponse
