/*
 * WifiManager helpers for finding a saved configuration and checking the current SSID.
 */
package com.brirevik.spire.network.util

import android.annotation.SuppressLint
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import com.brirevik.spire.common.network.SpireDeviceSsidMatcher

@SuppressLint("MissingPermission")
fun WifiManager.getWifiConfig(ssid: String): WifiConfiguration? = configuredNetworks?.find { it.SSID?.stripDoubleQuotes() == ssid }

fun WifiManager.isConnectedToSpireNetwork(): Boolean {
    // Returns false when there is no connection info; otherwise the SSID is matched by
    // SpireDeviceSsidMatcher.
    return if (connectionInfo == null) {
        false
    } else SpireDeviceSsidMatcher.isSpireDeviceSsid(connectionInfo.ssid)
}
