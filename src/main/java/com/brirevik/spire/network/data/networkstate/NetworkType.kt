/*
 * Separates a Wi-Fi network, with SSID and optional BSSID, from any other type.
 */
package com.brirevik.spire.network.data.networkstate

sealed class NetworkType {
    data class WifiType(val ssid: String, val bssid: String?) : NetworkType()
    object UnknownType : NetworkType()
}
