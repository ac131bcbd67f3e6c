package com.brirevik.spire.network.data

// Used to store and validate data required for a successful
// WiFi connection.
data class WifiConnectionRequest(
    val ssid: String,
    val networkSecurity: String,
    val password: String? = null
) {

    // Whether or not the network is secured.
    val isSecured = networkSecurity != "Open"

    // Whether or not the network is secured and a password
    // has been provided.
    val isMissingPassword: Boolean = isSecured && password.isNullOrEmpty()
}
