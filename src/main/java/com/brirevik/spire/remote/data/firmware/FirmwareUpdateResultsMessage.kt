package com.brirevik.spire.remote.data.firmware

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The /firmware/updateResults event: whether the device installed the firmware sent to it.
 */
@JsonClass(generateAdapter = true)
data class FirmwareUpdateResultsMessage(
        @Json(name = "success") val isSuccess: Boolean)
