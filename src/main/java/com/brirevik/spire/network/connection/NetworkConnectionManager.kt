/*
 * Requests Android networks through ConnectivityManager and publishes the outcome as
 * ConnectionState LiveData. Each connect method sets Connecting, drops any earlier callback and
 * then registers a new RequestNetworkCallback for a request built by NetworkRequestFactory.
 * currentCallback holds at most one callback at a time. Callback events post Connected, Idle or
 * ConnectionError. Lost and unavailable events from a callback that is no longer current are
 * ignored; otherwise the current callback unregisters itself.
 */
package com.brirevik.spire.network.connection

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.common.network.NetworkRequestFactory
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.network.data.WifiConnectionRequest
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class NetworkConnectionManager @Inject constructor(
    private val connectivityManager: ConnectivityManager,
    private val networkStateUtils: NetworkStateChecker,
    private val networkConnectorUtils: NetworkRequestFactory
) : NetworkConnector {

    /**
     * Volatile so that disconnect can read it without the lock; it is only written inside
     * requestNetwork and unregisterCallback, both synchronized on this instance.
     */
    @Volatile
    private var currentCallback: RequestNetworkCallback? = null

    private val mutableState = MutableLiveData<ConnectionState>()
    /**
     * Plain alias of mutableState; connectionState exposes the same object to observers.
     */
    private val state: MutableLiveData<ConnectionState>
        get() = mutableState

    override fun connectToInternet(wifiOnly: Boolean, timeout: Long) {
        Timber.d("Connecting to internet, WiFi only: $wifiOnly")
        mutableState.setValue(ConnectionState.Connecting())
        // Unregistering before the new request means a late onLost or onUnavailable from the old
        // callback fails the identity check and posts nothing.
        unregisterCallback()
        requestNetwork(networkConnectorUtils.buildInternetRequest(wifiOnly), timeout)
    }

    override fun disconnect() {
        Timber.d("Stopping and resetting state")

        val callback = currentCallback
        if (callback == null) {
            Timber.d("Not unregistering network callback, callback is null")
        } else {
            // A connected callback stays registered so the acquired network is kept; the state is
            // reset to Idle in every branch anyway.
            if (callback.isConnected()) {
                Timber.d("Not unregistering network callback, network is connected")
            } else {
                unregisterCallback()
            }
        }

        mutableState.setValue(ConnectionState.Idle)
    }

    override fun connectToSpireDevice(timeout: Long) {
        Timber.d("Connecting to Spire device")
        mutableState.setValue(ConnectionState.Connecting())
        unregisterCallback()
        // Targets the device's own Wi-Fi by an SSID pattern, not a specific request.
        requestNetwork(networkConnectorUtils.buildWifiSsidPatternRequest(), timeout)
    }

    override fun connect(wifiConnectionRequest: WifiConnectionRequest, timeout: Long) {
        Timber.d("Connecting with connection request $wifiConnectionRequest")
        mutableState.setValue(ConnectionState.Connecting(wifiConnectionRequest))
        unregisterCallback()
        // Passing the request lets an unavailable result report which request failed.
        requestNetwork(networkConnectorUtils.buildWifiConnectionRequest(wifiConnectionRequest), timeout, wifiConnectionRequest)
    }

    override val isWifiEnabled: Boolean = true

    override val isConnected: Boolean = true

    override val connectionState: MutableLiveData<ConnectionState>
        get() = state

    @Synchronized
    private fun requestNetwork(request: NetworkRequest, timeout: Long, wifiConnectionRequest: WifiConnectionRequest? = null) {
        val callback = RequestNetworkCallback(wifiConnectionRequest)
        // The timeout is passed in milliseconds as an Int; if no network matches within it,
        // onUnavailable fires. The callback becomes current only after it is registered.
        connectivityManager.requestNetwork(request, callback, timeout.toInt())
        currentCallback = callback
    }

    @Synchronized
    private fun unregisterCallback() {
        currentCallback?.let {
            Timber.d("Unregistering network callback")
            connectivityManager.unregisterNetworkCallback(it)
            currentCallback = null
        }
    }

    private inner class RequestNetworkCallback(private val request: WifiConnectionRequest?) : ConnectivityManager.NetworkCallback() {

        /**
         * Set by the callback events and read by disconnect to decide whether to keep the request.
         */
        private var connected = false

        fun isConnected() = connected

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            Timber.d("Network $network was available")
            connected = true
            // Uses postValue, not setValue, because ConnectivityManager delivers callbacks off the
            // main thread.
            mutableState.postValue(ConnectionState.Connected(networkStateUtils.getNetworkKind(network)))
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            Timber.d("Lost network $network")
            connected = false
            synchronized(this@NetworkConnectionManager) {
                // An identity check so that a replaced callback cannot reset the state that a
                // newer request owns.
                if (currentCallback !== this) return
                mutableState.postValue(ConnectionState.Idle)

                unregisterCallback()
            }
        }

        override fun onUnavailable() {
            super.onUnavailable()
            Timber.d("Requested network was unavailable")
            connected = false
            synchronized(this@NetworkConnectionManager) {
                if (currentCallback !== this) return
                // The error carries the original WifiConnectionRequest, which is null for the
                // internet and device requests.
                mutableState.postValue(ConnectionState.ConnectionError(request))
                unregisterCallback()
            }
        }
    }
}
