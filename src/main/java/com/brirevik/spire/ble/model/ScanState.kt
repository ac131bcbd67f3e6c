/*
 * States of a network scan; only NetworksRetrieved carries data, the retrieved network list.
 */
package com.brirevik.spire.ble.model

import com.brirevik.spire.network.data.WifiNetworkDto

sealed class ScanState {
    object Idle : ScanState()
    object Scanning : ScanState()
    data class NetworksRetrieved(val networkList: List<WifiNetworkDto>) : ScanState()
    object Failed : ScanState()
}
