/*
 * Capability predicates over NetworkCapabilities, each built on the NOT_RESTRICTED check.
 */
package com.brirevik.spire.network.util

import android.net.NetworkCapabilities

fun NetworkCapabilities.hasNotRestrictedCapability(): Boolean {
    return hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
}

fun NetworkCapabilities.hasNotRestrictedInternetCapability(): Boolean {
    return hasNotRestrictedCapability() && hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

fun NetworkCapabilities.hasCellularInternetCapability(): Boolean {
    // Cellular requires not-restricted, internet and cellular transport.
    return hasNotRestrictedInternetCapability() && hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
}

fun NetworkCapabilities.hasNotRestrictedWifiCapability(): Boolean {
    // Unlike the cellular check, Wi-Fi does not require the internet capability.
    return hasNotRestrictedCapability() && hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
}
