/*
 * Turns a scan result's capabilities string into a single security label.
 */
package com.brirevik.spire.network.util

import android.net.wifi.ScanResult

fun ScanResult.getSecurity(): String {
    // The first match in array order wins, so "[WPA2-PSK]" gives WPA2 even though it also contains
    // WPA.
    val securityStrings = arrayOf("IEEE8021X", "WPA-EAP", "WPA2", "WPA", "WEP", "RSN")
    for (securityString in securityStrings) {
        if (capabilities.contains(securityString)) {
            return securityString
        }
    }
    // Returned when no listed token occurs.
    return "Open"
}
