/*
 * Keeps a nullable NetworkState in step with networks that match a subclass's transport and
 * capabilities while observers are active. Activation seeds the value from NetworkStateChecker and
 * then registers a callback built from the same filter. Deactivation unregisters it and clears the
 * value to null. Subclasses react to single networks through the onNetworkAvailable and
 * onNetworkLost hooks, which run before the new state is posted.
 */
package com.brirevik.spire.network.data.networkstate

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.common.extensions.postValueIfChanged
import com.brirevik.spire.common.extensions.setValueIfChanged
import com.brirevik.spire.common.network.NetworkStateChecker
import timber.log.Timber

/**
 *  Publishes the state of networks matching [getCapabilities] while the live data is observed.
 */

abstract class NetworkLiveData(
        private val connectivityManager: ConnectivityManager,
        private val networkStateUtils: NetworkStateChecker
) : MutableLiveData<NetworkState?>() {

    override fun onActive() {
        super.onActive()

        // Seeded before registering, so observers get a current state without waiting for a
        // callback.
        setValueIfChanged(networkStateUtils.findStateFor(getCapabilities()))

        val request = NetworkRequest.Builder()
                .addTransportType(getCapabilities().transportType)
                .apply {
                    // Each entry becomes a required capability; an empty set leaves only the
                    // transport filter.
                    for (capability in getCapabilities().capabilities) {
                        addCapability(capability)
                    }
                }
                .build()

        connectivityManager.registerNetworkCallback(request, callback)
    }

    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(callback)
        value = null
    }

    abstract fun getCapabilities(): IzoNetworkCapabilities

    protected open fun onNetworkAvailable(network: Network) {}

    protected open fun onNetworkLost(network: Network) {}

    private inner class ConnectivityCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            // When connectedStateOf gives null, the hook does not run and no state is posted.
            networkStateUtils.connectedStateOf(network)?.let {
                this@NetworkLiveData.onNetworkAvailable(network)
                postValueIfChanged(it)
            }
        }

        /**
         * Network disconnected - notify subclasses and post the disconnected state
         */
        override fun onLost(network: Network) {
            super.onLost(network)
            this@NetworkLiveData.onNetworkLost(network)

            Timber.d("Network lost - $network - previous value = ${this@NetworkLiveData.value}")
            postValueIfChanged(NetworkState.Disconnected(network))
        }
    }

    /**
     * A single instance is kept so that unregisterNetworkCallback receives the same object that
     * registerNetworkCallback did.
     */
    private val callback = ConnectivityCallback()
}
