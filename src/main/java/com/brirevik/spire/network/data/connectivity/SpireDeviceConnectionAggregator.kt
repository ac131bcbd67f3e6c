package com.brirevik.spire.network.data.connectivity

import com.brirevik.spire.common.network.SpireDeviceSsidMatcher
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.data.networkstate.NetworkType
import com.brirevik.spire.network.data.networkstate.WifiStateLiveData

/**
 * Aggregates Spire device connection state from [WifiStateLiveData]
 * and applies logic for when connected to a Spire Device.
 *
 * This is identified by the WIFI ssid of the device.
 */
class SpireDeviceConnectionAggregator constructor(
    wifiNetworkState: WifiStateLiveData
) : ConnectionStateAggregator("Spire device", listOf(wifiNetworkState)) {

    /**
     * The inverse of the Internet rule: only Wi-Fi with a Spire device SSID is valid. Any other
     * connection is rejected, and with one source every valid connection comes from it.
     */
    override fun isConnectionValid(state: NetworkState.Connected) =
        when (val networkType = state.networkType) {
            is NetworkType.WifiType -> SpireDeviceSsidMatcher.isSpireDeviceSsid(networkType.ssid)
            else -> false
        }
}
