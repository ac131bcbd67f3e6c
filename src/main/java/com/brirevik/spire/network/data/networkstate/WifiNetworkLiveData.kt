/*
 * Narrows WifiStateLiveData to Wi-Fi networks that also offer internet access, keeping its
 * broadcast handling and Wi-Fi lock hooks.
 */
package com.brirevik.spire.network.data.networkstate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.common.network.WifiLockHolder

class WifiNetworkLiveData(
        context: Context,
        connectivityManager: ConnectivityManager,
        networkStateUtils: NetworkStateChecker,
        wifiLockUtils: WifiLockHolder
) : WifiStateLiveData(
        context,
        connectivityManager,
        networkStateUtils,
        wifiLockUtils
) {

    override fun getCapabilities(): IzoNetworkCapabilities {
        return capabilities
    }

    /**
     * Replaces the parent's empty capability set, so the request built in onActive also requires
     * the internet capability.
     */
    private val capabilities: IzoNetworkCapabilities =
        IzoNetworkCapabilities(
                transportType = NetworkCapabilities.TRANSPORT_WIFI,
                capabilities = setOf(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        )
}
