package com.brirevik.spire.network.data

import com.brirevik.spire.network.data.networkstate.WifiNetworkMetadata
import com.squareup.moshi.JsonClass

/**
 * A Wi-Fi network the device can see (one entry of the list it sends over Bluetooth), offered
 * to the user when putting the device on Wi-Fi. In JSON it is the bare [WifiNetworkMetadata]
 * object ([WifiNetworkDtoJsonAdapter]).
 */
@JsonClass(generateAdapter = true)
data class WifiNetworkDto(val networkInfo: WifiNetworkMetadata) {

    /** Networks are told apart by their name. */
    val id: String
        get() = networkInfo.ssid

    /** Any security other than "Open" needs a password (as in [WifiConnectionRequest]). */
    val isSecured: Boolean
        get() = networkInfo.security != "Open"
}
