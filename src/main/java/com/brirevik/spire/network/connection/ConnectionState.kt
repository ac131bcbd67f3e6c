/*
 * A sealed set of states for a network connection flow, from scanning through connecting to
 * authentication and failure, where each state fixes its own isActive flag and some carry the
 * WifiConnectionRequest they concern.
 */
package com.brirevik.spire.network.connection

import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.networkstate.NetworkType

/**
 * isActive is set per subtype: false for Connecting, Disconnected, Cancelled, Disabled, Failed and
 * Unavailable, and true for the rest.
 */
sealed class ConnectionState(val isActive: Boolean) {
    object Idle : ConnectionState(true)
    object Scanning : ConnectionState(true)
    data class NetworkScanningComplete(val networks: List<WifiScanner.NetworkScanResult>) : ConnectionState(true)

    /**
     * The request defaults to null, so this state can be built without knowing which network is
     * being joined.
     */
    data class Connecting(val wifiConnectionRequest: WifiConnectionRequest? = null) : ConnectionState(false)

    data class Connected(private val networkType: NetworkType?) : ConnectionState(true) {
        val isCellular = networkType is NetworkType.UnknownType
    }
    object Disconnected : ConnectionState(false)
    object Authenticated : ConnectionState(true)

    data class NeedNetworkPassword(val wifiConnectionRequest: WifiConnectionRequest) : ConnectionState(isActive = true)

    data class ErrorAuthenticating(val wifiConnectionRequest: WifiConnectionRequest) : ConnectionState(true)
    data class ConnectionError(val wifiConnectionRequest: WifiConnectionRequest? = null) : ConnectionState(true)
    object Cancelled : ConnectionState(false)
    object Disabled : ConnectionState(false)
    object Failed : ConnectionState(false)
    object Unavailable : ConnectionState(false)
}
