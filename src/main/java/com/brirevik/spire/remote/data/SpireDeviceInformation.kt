package com.brirevik.spire.remote.data

import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.squareup.moshi.JsonClass

/**
 * What the app knows about a paired Spire device: its unique id, the Wi-Fi it is on, its serial
 * number, its version info and its machine type. Stored as JSON by SpireDeviceStore.
 */
@JsonClass(generateAdapter = true)
data class SpireDeviceInformation(
        val uniqueId: String,
        val ssid: String,
        val serialNumber: String?,
        val versionInfo: SpireDeviceVersionInfo,
        val machineType: MachineVersion)
