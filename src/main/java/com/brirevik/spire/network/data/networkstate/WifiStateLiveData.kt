/*
 * Tracks any Wi-Fi network through NetworkLiveData and adds a broadcast receiver that detects
 * authentication failures, which it reports by posting NetworkState.Idle. A Wi-Fi lock is acquired
 * when the callback reports an available network and released when a network is lost. Below
 * Android O the receiver reads the supplicant state and its error code. From O on it follows the
 * detailed network state through the authenticating flag. On activation the receiver is registered
 * after the base network callback, and on deactivation it is unregistered after it.
 */
package com.brirevik.spire.network.data.networkstate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Parcelable
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.common.network.WifiLockHolder
import timber.log.Timber

open class WifiStateLiveData(
        private val context: Context,
        connectivityManager: ConnectivityManager,
        networkStateUtils: NetworkStateChecker,
        private val wifiLockUtils: WifiLockHolder
) : NetworkLiveData(
        connectivityManager,
        networkStateUtils
) {

    override fun getCapabilities(): IzoNetworkCapabilities {
        return capabilities
    }

    override fun onNetworkAvailable(network: Network) {
        super.onNetworkAvailable(network)
        // Runs only when NetworkStateChecker gave a connected state for the network, since the
        // base callback skips the hook otherwise.
        wifiLockUtils.acquireLock()
    }

    override fun onNetworkLost(network: Network) {
        super.onNetworkLost(network)
        wifiLockUtils.releaseLock()
    }

    /**
     * An empty set makes the request match any Wi-Fi network, with or without internet access.
     */
    private val capabilities: IzoNetworkCapabilities =
        IzoNetworkCapabilities(
                transportType = NetworkCapabilities.TRANSPORT_WIFI,
                capabilities = emptySet()
        )

    /**
     * Chosen once at construction, so the intent filter and the receiver get only this one action.
     */
    private val stateChangeAction = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
        WifiManager.SUPPLICANT_STATE_CHANGED_ACTION
    } else {
        WifiManager.NETWORK_STATE_CHANGED_ACTION
    }

    private val intentFilter = IntentFilter(stateChangeAction)
    /**
     * Set on AUTHENTICATING and cleared on CONNECTING or CONNECTED. A DISCONNECTED that arrives while it is
     * still set is reported as an authentication failure.
     */
    private var authenticating = false

    //region HANDLE BROADCAST MESSAGES

    private fun handleNetworkInfo(intent: Intent) {
        // Broadcasts without a NetworkInfo extra are ignored.
        intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)?.let {
            when (it.detailedState) {
                NetworkInfo.DetailedState.CONNECTING, NetworkInfo.DetailedState.CONNECTED -> {
                    Timber.d("Connecting to a WiFi network - reset authenticating flag to false")
                    authenticating = false
                }
                NetworkInfo.DetailedState.AUTHENTICATING -> {
                    Timber.d("Authenticating to a WiFi network - set authenticating flag to true")
                    authenticating = true
                }
                // An ordinary DISCONNECTED with no AUTHENTICATING before it posts nothing here.
                NetworkInfo.DetailedState.DISCONNECTED -> {
                    if (authenticating) {
                        Timber.w("Error authenticating. The device may have automatically connected to a network with an incorrect stored password!")
                        postValue(NetworkState.Idle)
                    }
                }
                else -> {
                }
            }
        }
    }

    private fun handleSupplicantState(intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NEW_STATE) as? SupplicantState)?.let { supplicantState ->
            val error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0)
            Timber.d("Wifi network supplicant state change - $supplicantState")

            // Only DISCONNECTED with ERROR_AUTHENTICATING posts Idle; every other supplicant state
            // is only logged.
            when (supplicantState) {
                SupplicantState.DISCONNECTED -> {
                    if (WifiManager.ERROR_AUTHENTICATING == error) {
                        Timber.w("Error authenticating. The device may have automatically connected to a network with an incorrect stored password!")
                        postValue(NetworkState.Idle)
                    }
                }
                else -> Timber.d("Not handling supplicant state: $supplicantState")
            }
        }
    }

    //endregion

    //region HANDLE CONNECTIVITY

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {

            // A null intent carries no action, so the broadcast is dropped.
            intent ?: return

            when (intent.action) {
                WifiManager.SUPPLICANT_STATE_CHANGED_ACTION -> handleSupplicantState(intent)
                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {
                    // The filter holds this action only from O on, so on older SDKs this branch
                    // reports through zerror instead of parsing the intent.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        zerror("Received NETWORK_STATE_CHANGED_ACTION on unsupported SDK")
                    } else {
                        handleNetworkInfo(intent)
                    }
                }
            }
        }
    }

    override fun onActive() {
        Timber.d("Checking for WIFI network changes")

        super.onActive()
        // Registered after super.onActive has seeded the value. Both this call and
        // unregisterReceiver use the application context, so the same Context pairs them.
        context.applicationContext.registerReceiver(receiver, intentFilter)
    }

    override fun onInactive() {
        Timber.d("No longer checking for WIFI network changes")

        super.onInactive()
        context.applicationContext.unregisterReceiver(receiver)
        value = null
    }

    //endregion
}
