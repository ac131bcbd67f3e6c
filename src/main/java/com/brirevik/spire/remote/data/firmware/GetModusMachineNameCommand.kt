package com.brirevik.spire.remote.data.firmware

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.JsonClass

/**
 * A command with no parameters that retrieves the device name reported by the firmware layer.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName(commandName = "/firmware/getModusMachineName")
class GetModusMachineNameCommand : RemoteCommand<GetModusMachineNameResponse>()
