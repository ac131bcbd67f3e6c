package com.brirevik.spire.devicesettings

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Turns the device's automatic power-down on or off (the state update's
 * automatic_power_down_enabled reports it back), sent from the device settings screen.
 */
@SpireCommandName(commandName = "/power/setAutomaticPowerDownEnabled")
@JsonClass(generateAdapter = true)
class SetAutomaticPowerDownEnabledCommand(
        @Json(name = "enabled") val enabled: Boolean
) : RemoteCommand<EmptyRemoteResponse>()
