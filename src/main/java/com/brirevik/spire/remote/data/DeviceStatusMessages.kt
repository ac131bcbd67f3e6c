package com.brirevik.spire.remote.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The /hardware/batteryStatus event: the battery's state (same shape as StateUpdateResponse's
 * battery_status).
 */
@JsonClass(generateAdapter = true)
data class BatteryStatusMessage(
        @Json(name = "battery_status") val batteryStatus: BatteryStatus)

/**
 * The /hardware/status event: charge status (as its label string, see BatteryChargeStatus),
 * battery level in percent and the bytes of storage left on the device.
 */
@JsonClass(generateAdapter = true)
data class HardwareStatusUpdateMessage(
        @Json(name = "charge_status") val chargeStatusLabel: String,
        @Json(name = "battery_level") val batteryLevel: Int,
        @Json(name = "storage_available") val storageAvailable: Long) {
    val chargeStatus: BatteryChargeStatus
        get() = BatteryChargeStatus.fromValue(chargeStatusLabel)
}
