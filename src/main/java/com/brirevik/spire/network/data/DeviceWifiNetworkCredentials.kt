package com.brirevik.spire.network.data

// Class used when the user provides the password for a WiFi network.
data class DeviceWifiNetworkCredentials(
    val networkDto: WifiNetworkDto,
    val password: String?
)
