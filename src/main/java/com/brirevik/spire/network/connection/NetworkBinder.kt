/*
 * Keeps the process's default network in step with WiFi-transport networks as they come and go. A
 * callback registered at construction binds the process when an available network's SSID passes
 * SpireDeviceSsidMatcher. It clears the binding when any other WiFi network becomes available,
 * when the bound network is lost, or when the request is reported unavailable. boundNetwork
 * records the current binding and is the only state the callback and the two helpers share.
 */
package com.brirevik.spire.network.connection

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.common.network.SpireDeviceSsidMatcher
import com.brirevik.spire.network.data.networkstate.NetworkType
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Binds the process to an available Spire device WiFi network and unbinds it otherwise.
 */
@Singleton
class NetworkBinder @Inject constructor(
        private val connectivityManager: ConnectivityManager,
        private val networkStateUtils: NetworkStateChecker) {

    /**
     * Only WiFi transports are requested, so a non-WiFi kind reaching onAvailable is unexpected
     * and is only logged.
     */
    private val networkRequest =
            NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()

    /**
     * Holds the network last passed to bindProcess, or null after any unbind.
     */
    var boundNetwork: Network? = null
        private set

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            val kind = networkStateUtils.getNetworkKind(network)
            if (kind is NetworkType.WifiType) {
                Timber.d("On network $network available: $kind")

                // A newly available non-matching WiFi network clears the binding even if a
                // matching network is still bound.
                if (SpireDeviceSsidMatcher.isSpireDeviceSsid(kind.ssid)) {
                    bindProcess(network)
                } else {
                    unbindProcess()
                }
            } else if (kind is NetworkType.UnknownType) {
                Timber.w("Received cellular network in WiFi network callback")
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Timber.d("On network lost: $network")
            // Loss of some other network leaves the current binding untouched.
            if (network != boundNetwork) {
                Timber.d("Not unbinding process from network, did not match bound network $boundNetwork")
                return
            }
            unbindProcess()
        }

        override fun onUnavailable() {
            super.onUnavailable()
            Timber.d("On unavailable")
            unbindProcess()
        }
    }

    /**
     * networkCallback is declared above this block, so it is already initialised when registration
     * runs; moving this block higher would register null.
     */
    init {
        val netCallback = networkCallback
        connectivityManager.registerNetworkCallback(networkRequest, netCallback)
    }

    private fun unbindProcess() {
        if (boundNetwork == null) {
            Timber.d("Not unbinding process from network, no bound process")
        } else {
            Timber.d("Unbinding process from network $boundNetwork")
        }
        // Clears the binding unconditionally, even when boundNetwork is already null.
        connectivityManager.bindProcessToNetwork(null)
        boundNetwork = null
    }

    fun bindProcess(network: Network) {
        Timber.d("Binding process to network $network")
        // The field is set before the system call, so a callback reading boundNetwork sees the new
        // value.
        boundNetwork = network
        connectivityManager.bindProcessToNetwork(network)
    }
}
