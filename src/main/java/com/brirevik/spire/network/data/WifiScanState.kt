package com.brirevik.spire.network.data

// Represents possible states of the network scan.
sealed class WifiScanState {
    object Scanning : WifiScanState()

    object ScanFailed : WifiScanState()

    object Idle : WifiScanState()

    /**
     * Only this state carries data; the other states are bare markers.
     */
    data class WifiNetworksFound(val networks: List<WifiNetworkDto>) : WifiScanState()
}
