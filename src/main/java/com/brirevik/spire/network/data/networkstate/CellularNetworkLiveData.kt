/*
 * Watches cellular networks that offer internet access, reusing NetworkLiveData for state
 * publishing and callback registration and adding only debug logging around activation and
 * deactivation.
 */
package com.brirevik.spire.network.data.networkstate

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.brirevik.spire.common.network.NetworkStateChecker
import timber.log.Timber

class CellularNetworkLiveData(
        connectivityManager: ConnectivityManager,
        networkStateUtils: NetworkStateChecker
) : NetworkLiveData(
        connectivityManager,
        networkStateUtils
) {

    override fun onActive() {
        Timber.d("Checking for Cellular network changes")
        super.onActive()
    }

    override fun onInactive() {
        Timber.d("No longer checking for Cellular network changes")
        super.onInactive()
    }

    override fun getCapabilities(): IzoNetworkCapabilities {
        return capabilities
    }

    /**
     * Read by getCapabilities, which the base onActive calls to seed the value and build the
     * network request.
     */
    private val capabilities: IzoNetworkCapabilities =
        IzoNetworkCapabilities(
                transportType = NetworkCapabilities.TRANSPORT_CELLULAR,
                capabilities = setOf(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        )
}
