package com.brirevik.spire.network.data.networkstate

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One Wi-Fi network as the device reports it in its scan list, e.g.
 * {"Name":"Home","Security":"WPA2","Strength":80,"Favorite":false}. Strength is a signal level
 * from 0 to 100. Read and written by [WifiNetworkMetadataJsonAdapter].
 */
@JsonClass(generateAdapter = true)
data class WifiNetworkMetadata(
        @Json(name = "Name") val name: String,
        @Json(name = "Security") val security: String,
        @Json(name = "Strength") val strength: Byte,
        @Json(name = "Favorite") val favorite: Boolean
) {
    /** The network's name, as the list shows it. */
    val ssid: String
        get() = name

    /** Signal level from 0 to 100. */
    val signalLevel: Int
        get() = strength.toInt()
}
