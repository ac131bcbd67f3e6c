package com.brirevik.spire.network.data.connectivity

import com.brirevik.spire.common.network.SpireDeviceSsidMatcher
import com.brirevik.spire.network.data.networkstate.CellularNetworkLiveData
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.data.networkstate.NetworkType
import com.brirevik.spire.network.data.networkstate.WifiNetworkLiveData

/**
 * Aggregates internet connection state from [WifiNetworkLiveData] and [CellularNetworkLiveData]
 * and applies logic for when connected to an Internet source.
 *
 * Connected networks are only valid if they are not of a certain SSID - if it is one of these
 * networks we are connected to a Spire device instead of the Internet.
 */
class InternetConnectionAggregator constructor(
    internetWifiNetworkState: WifiNetworkLiveData,
    cellularNetworkState: CellularNetworkLiveData
) : ConnectionStateAggregator("Internet", listOf(internetWifiNetworkState, cellularNetworkState)){

    /**
     * Cellular and every other non-Wi-Fi type count as Internet. A matching Spire device SSID is
     * rejected, which turns a current Connected value into Disconnected. Wi-Fi is listed first, so
     * it is preferred when both sources are connected.
     */
    override fun isConnectionValid(state: NetworkState.Connected) =
        when(val networkType = state.networkType) {
            // Any connection other than a Spire device's Wi-Fi counts as Internet
            is NetworkType.WifiType -> {!SpireDeviceSsidMatcher.isSpireDeviceSsid(networkType.ssid)}
            else -> true
        }
}
