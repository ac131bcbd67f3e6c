/*
 * Decides whether the device has a usable network and classifies it as cellular
 * (NetworkType.UnknownType) or Wi-Fi (NetworkType.WifiType with SSID and BSSID). findStateFor
 * picks a network that matches the requested capabilities and transport, then resolveState runs it
 * through isNetworkValid and getNetworkKind to build a NetworkState. connectedStateOf and isUsable
 * apply the same two checks to a network the caller supplies. Nothing is cached: each call queries
 * ConnectivityManager and WifiManager afresh, and Wi-Fi details come from WifiManager's current
 * connection rather than from the Network being checked.
 */
package com.brirevik.spire.common.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.wifi.WifiManager
import com.brirevik.spire.common.connectivity.hasCellularInternetCapability
import com.brirevik.spire.common.connectivity.hasNotRestrictedWifiCapability
import com.brirevik.spire.common.connectivity.stripDoubleQuotes
import com.brirevik.spire.network.data.networkstate.IzoNetworkCapabilities
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.data.networkstate.NetworkType
import timber.log.Timber

class NetworkStateChecker(
        private val connectivityManager: ConnectivityManager, private val wifiManager: WifiManager) {
    fun findStateFor(izoNetworkCapabilities: IzoNetworkCapabilities): NetworkState {
        // Networks whose capabilities can't be read are skipped, and the first match in
        // allNetworks order wins even if another network is the system default; no match gives
        // resolveState(null), which yields Disconnected.
        val activeNetwork: Network? = connectivityManager.allNetworks.firstOrNull { network ->
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return@firstOrNull false
            izoNetworkCapabilities.capabilities.all { capability -> capabilities.hasCapability(capability) } &&
                capabilities.hasTransport(izoNetworkCapabilities.transportType)
        }
        return resolveState(activeNetwork)
    }

    /**
     * Returns null rather than Disconnected. getNetworkKind is queried again after isUsable, so
     * the null check still covers capabilities that change between the two queries.
     */
    fun connectedStateOf(network: Network): NetworkState.Connected? {
        if (!isUsable(network)) {
            return null
        }

        val networkType = getNetworkKind(network)
        return if (networkType != null) {
            NetworkState.Connected(network, networkType)
        } else {
            null
        }
    }

    fun isUsable(network: Network): Boolean {
        return isNetworkValid(network) && getNetworkKind(network) != null
    }

    /**
     * There are two Disconnected paths: no network or an invalid one, and a valid network whose
     * kind can't be classified.
     */
    private fun resolveState(network: Network?): NetworkState =
            if (network != null && isNetworkValid(network)) {
                when (val networkType = getNetworkKind(network)) {
                    null -> {
                        Timber.d("Network type null - Disconnected")
                        NetworkState.Disconnected()
                    }
                    else -> {
                        Timber.d("Network state - Connected - Network $network - $networkType")
                        NetworkState.Connected(network, networkType)
                    }
                }
            } else {
                Timber.d("Network state - Disconnected - Not connected to any good networks")
                NetworkState.Disconnected()
            }

    /**
     * Cellular is tested first, so a network with cellular internet capability is always
     * UnknownType. Any other network becomes WifiType whenever WifiManager reports a valid SSID.
     * Unreadable capabilities give null.
     */
    fun getNetworkKind(network: Network?): NetworkType? =
            connectivityManager.getNetworkCapabilities(network)?.run {
                when {
                    hasCellularInternetCapability(this) -> {
                        Timber.d("Network type cellular - network=%s activeNetwork=%s activeNetworkInfo=%s",
                                network, connectivityManager.activeNetwork, connectivityManager.activeNetworkInfo)
                        NetworkType.UnknownType
                    }
                    hasValidWifiSsid() -> NetworkType.WifiType(getCurrentSsid(), currentBssid())
                    else -> null
                }
            }

    fun isActiveNetwork(network: Network) =
            connectivityManager.activeNetwork == network &&
                    connectivityManager.activeNetworkInfo != null

    /**
     * Unreadable capabilities count as invalid, and networks matching neither rule fall through to
     * true. For example, a cellular network that is not the current default network is rejected.
     */
    fun isNetworkValid(network: Network): Boolean =
            connectivityManager.getNetworkCapabilities(network)?.run {
                when {
                    hasCellularInternetCapability(this) && !isActiveNetwork(network) -> {
                        Timber.d("Cellular network seems invalid")
                        false
                    }
                    hasNotRestrictedWifiCapability(this) && !hasValidWifiSsid() -> {
                        Timber.d("Wifi network seems invalid")
                        false
                    }
                    else -> {
                        Timber.d("Network seems valid - $network")
                        true
                    }
                }
            } ?: false

    @Suppress("DEPRECATION")
    fun hasValidWifiSsid(): Boolean {
        // A missing connection info, a null or empty SSID, or the UNKNOWN_SSID placeholder all
        // give false, so the placeholder never reaches WifiType.
        return wifiManager.connectionInfo?.run {
            if (this.ssid == null || this.ssid.length == 0) {
                return false
            }

            if (this.ssid == WifiManager.UNKNOWN_SSID) {
                Timber.w("Received \"<unknown ssid>\", location permissions or location services may not be enabled")
                return false
            }

            true
        } ?: false
    }

    /**
     * WifiManager can report the SSID wrapped in double quotes, so they are stripped.
     * getNetworkKind calls this only after hasValidWifiSsid returns true.
     */
    fun getCurrentSsid() = wifiManager.connectionInfo.ssid.stripDoubleQuotes()

    @Suppress("DEPRECATION")
    private fun currentBssid() = wifiManager.connectionInfo.bssid

}
