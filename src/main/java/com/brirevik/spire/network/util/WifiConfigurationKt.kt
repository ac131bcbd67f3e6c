/*
 * Copies a WifiConnectionRequest into the receiver, mutating it in place and returning it.
 */
package com.brirevik.spire.network.util

import android.net.wifi.WifiConfiguration
import com.brirevik.spire.network.data.WifiConnectionRequest

fun WifiConfiguration.setFromWifiConnectionRequest(wifiConnectionRequest: WifiConnectionRequest): WifiConfiguration =
    apply {
        // WifiConfiguration expects the SSID and the ASCII key wrapped in quotes.
        SSID = wifiConnectionRequest.ssid.addOuterDoubleQuotes()
        status = WifiConfiguration.Status.ENABLED
        if (wifiConnectionRequest.isSecured) {
            // A null password leaves preSharedKey null.
            preSharedKey = wifiConnectionRequest.password?.addOuterDoubleQuotes()
        } else {
            // Unsecured networks are marked as using no key management.
            allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
    }
