package com.brirevik.spire.remote.data.firmware

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Tells the device a firmware file is about to be sent (SENDFIRMWARE on the data socket follows
 * once it accepts). The reply is an EmptyRemoteResponse.
 */
@SpireCommandName(commandName = "/firmware/startFileTransfer")
class FirmwareStartFileTransferCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Tells the device that the firmware transfer was cancelled by the app.
 */
@SpireCommandName(commandName = "/firmware/cancelFileTransfer")
class FirmwareCancelFileTransferCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Asks the device to install the firmware file it received, by its file name (not a path). The
 * outcome arrives later as the /firmware/updateResults event.
 */
@SpireCommandName(commandName = "/firmware/update")
@JsonClass(generateAdapter = true)
class FirmwareUpdateCommand(
        @Json(name = "file_name") val fileName: String
) : RemoteCommand<EmptyRemoteResponse>()

/**
 * Acknowledges the /firmware/updateResults event, so the device stops reporting it.
 */
@SpireCommandName(commandName = "/firmware/acknowledgeUpdateResults")
class FirmwareAcknowledgeUpdateResultsCommand : RemoteCommand<EmptyRemoteResponse>()
