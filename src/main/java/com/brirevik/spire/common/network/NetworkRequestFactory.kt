/*
 * Builds NetworkRequest values of two kinds. The first is a Wi-Fi request tied by a
 * WifiNetworkSpecifier to one SSID or to the SSID pattern from SpireDeviceSsidMatcher, with the
 * internet capability removed. The second is a general request for any network that has internet
 * access. The two Wi-Fi builders differ only in how the specifier matches the SSID.
 */
package com.brirevik.spire.common.network

import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import com.brirevik.spire.network.data.WifiConnectionRequest

object NetworkRequestFactory {

    fun buildWifiSsidPatternRequest(): NetworkRequest =
            WifiNetworkSpecifier.Builder()
                    .setSsidPattern(SpireDeviceSsidMatcher.spirePattern)
                    .build()
                    .let {
                        // NetworkRequest.Builder includes NET_CAPABILITY_INTERNET by default, so
                        // it must be removed for a local network with no internet access to match.
                        NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .setNetworkSpecifier(it)
                                .build()
                    }

    /**
     * Matches only the exact SSID. No other field of WifiConnectionRequest is used here.
     */
    fun buildWifiConnectionRequest(wifiConnectionRequest: WifiConnectionRequest): NetworkRequest =
            WifiNetworkSpecifier.Builder()
                    .setSsid(wifiConnectionRequest.ssid)
                    .build()
                    .let {
                        NetworkRequest.Builder()
                                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                                .setNetworkSpecifier(it)
                                .build()
                    }

    fun buildInternetRequest(wifiOnly: Boolean): NetworkRequest {
        // A network that has any one of the listed transports satisfies the request. With wifiOnly
        // false, either a cellular or a Wi-Fi network with internet access matches.
        val transports = if (wifiOnly) listOf(NetworkCapabilities.TRANSPORT_WIFI) else listOf(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI)

        val builder = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        transports.forEach { builder.addTransportType(it) }

        return builder.build()
    }
}
