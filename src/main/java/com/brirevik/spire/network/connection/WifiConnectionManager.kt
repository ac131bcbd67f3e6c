/*
 * Drives WiFi connection attempts through WifiManager and reports their progress as
 * NetworkConnectorState values on state. connect reuses, updates or adds a WifiConfiguration,
 * disconnects the current network, enables the target, sets Connecting, starts a timeout timer and
 * calls reconnect. The outcome then arrives through the NetworkLiveData source, which
 * handleWifiNetworkState turns into Connected or ErrorAuthenticating, but only while the state is
 * Connecting. updateState stops the timer before each of these changes, so a finished attempt is
 * not later overwritten by a timeout error. If the timer fires first, it sets ConnectionError.
 */
package com.brirevik.spire.network.connection

import android.net.wifi.SupplicantState
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.common.extensions.identity
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.networkstate.NetworkLiveData
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.data.networkstate.NetworkType
import com.brirevik.spire.network.util.addOuterDoubleQuotes
import com.brirevik.spire.network.util.getWifiConfig
import com.brirevik.spire.network.util.setFromWifiConnectionRequest
import com.brirevik.spire.network.util.stripDoubleQuotes
import timber.log.Timber

class WifiConnectionManager (
        private val wifiManager: WifiManager,
        wifiNetworkStateLiveData: NetworkLiveData) {

    /**
     * Writable only here; callers observe the read-only state view.
     */
    private val stateSource = MediatorLiveData<NetworkConnectorState>()
    val state: LiveData<NetworkConnectorState> = stateSource

    /**
     * Timeout for the attempt in progress; replaced on each connect that reaches the Connecting
     * step.
     */
    private var timer: CountdownTimer? = null

    init {
        // Null network states are dropped, so only non-null values reach handleWifiNetworkState.
        stateSource.addSource(wifiNetworkStateLiveData) { networkState -> networkState?.let { handleWifiNetworkState(it) } }
    }

    /**
     * On expiry this writes ConnectionError directly, without calling updateState.
     */
    private fun scheduleTimeout(timeout: Long, request: WifiConnectionRequest): CountdownTimer {
        return CountdownTimer(
                startTime = timeout,
                onFinish = {stateSource.value = NetworkConnectorState.ConnectionError(request)}
        )
    }

    private fun handleWifiNetworkState(networkState: NetworkState) {
        // Network events arriving while no attempt is in progress are discarded.
        if (stateSource.value is NetworkConnectorState.Connecting) {
            Timber.d("Handling wifi network state - " + networkState)

            when (networkState) {
                is NetworkState.Connected -> {
                    // The Connecting state carries the request, so the target SSID is read back
                    // from it.
                    val networkRequest = state.value?.connectionRequest ?: run {
                        zerror("ConnectState's network was null when Connected")
                        updateState(NetworkConnectorState.ConnectionError(null))
                        return
                    }

                    val connectedSsid = networkState.networkType.let { (it as? NetworkType.WifiType)?.ssid }
                            ?: run {
                                zerror("Failed to get SSID from connected WiFi network")
                                updateState(NetworkConnectorState.ConnectionError(networkRequest))
                                return
                            }
                    // A connection to a different SSID is ignored and the timer keeps running, so
                    // the attempt can still end in a timeout ConnectionError.
                    if (networkRequest.ssid == connectedSsid) {
                        updateState(NetworkConnectorState.Connected(networkRequest, networkState.networkType))
                    } else {
                        Timber.d("Ignoring connection state to network $connectedSsid")
                    }
                }
                is NetworkState.Idle -> {
                    // Idle during an attempt is treated as an authentication failure.
                    val networkRequest = state.value?.connectionRequest ?: run {
                        zerror("ConnectState's network was null on ErrorAuthenticating")
                        updateState(NetworkConnectorState.ConnectionError(null))
                        return
                    }
                    Timber.d("Error authenticating when connecting to network $networkRequest")
                    // The rejected password is dropped from the request reported in the error
                    // state.
                    val errorRequest = networkRequest.copy(password = null)
                    updateState(NetworkConnectorState.ErrorAuthenticating(errorRequest))
                }
                is NetworkState.Disconnected -> {
                    Timber.d("Ignoring Disconnected state while connecting to network")
                }
            }.let(::identity)
        } else {
            Timber.d("Not handling state $networkState since we're not actively connecting")
        }
    }

    /**
     * Null is accepted so that reset can clear the state through the same timer-stopping path.
     */
    private fun updateState(newState: NetworkConnectorState?){
        timer?.stop()
        stateSource.value = newState
    }

    /**
     *
     * Attempt to connect to a wifi network with whatever credentials were given. If we don't have a WifiConfig
     * for the network and we have no way to provide credentials, then send a state change that indicates
     * we need a network password.
     *
     * Otherwise, update/create the WifiConfig for the network with the given credentials and attempt to connect
     *
     * Typical flow 1: Connect to a wifi network we already have a config for.
     * connect()
     * -> enableNetwork(existing wifiConfig)
     * -> wifiManager.reconnect()
     * -> handleWifiState() with Connected state
     * -> emit Connected state
     *
     * Typical flow 2: Connect to a new wifi network with a password
     * connect()
     * -> addNetwork(new wifiConfig)
     * -> enableNetwork(new wifiConfig)
     * -> wifiManager.reconnect()
     * -> handleWifiState() with Connected state
     * -> emit Connected state
     *
     * Typical flow 3: Connect to a new wifi network without a password. This is the flow when we first
     * try to connect to a new wifi network. We don't have an existing WifiConfig.
     * connect()
     * -> emit NeedNetworkPassword state
     *
     */
    fun connect(connectionRequest: WifiConnectionRequest, networkConnectTimeout: Long) {
        // A second connect while one is pending is rejected rather than queued.
        if (stateSource.value is NetworkConnectorState.Connecting) {
            zerror("Can't connect while a connection is in progress")
            return
        }
        Timber.d("Trying to connect to $connectionRequest")

        val targetSsid = connectionRequest.ssid
        Timber.d("Current wifi connection = ${wifiManager.connectionInfo}")
        var config: WifiConfiguration? = wifiManager.getWifiConfig(targetSsid)
        // An existing config is reused as is only when no password was supplied. With a config but
        // a new password, the config is updated; with neither a config nor a password,
        // NeedNetworkPassword is emitted; with a password but no config, a new config is added.
        if (config == null || connectionRequest.password != null) {
            when {
                connectionRequest.isMissingPassword -> {
                    Timber.d("Need a password to create config for $targetSsid")
                    stateSource.value = NetworkConnectorState.NeedNetworkPassword(connectionRequest)
                    return
                }
                config != null -> {
                    Timber.d("Updating the password for existing config for network $targetSsid")
                    config.preSharedKey = connectionRequest.password?.addOuterDoubleQuotes()
                    // updateNetwork returns -1 when the system refuses the change.
                    val success = wifiManager.updateNetwork(config) != -1
                    if (!success) {
                        Timber.w("Attempted to update a WiFi config but it failed. Most likely not created by us")
                        stateSource.value = NetworkConnectorState.ConnectionError(connectionRequest)
                        return
                    }
                }
                else -> {
                    Timber.d("Adding config for network $targetSsid")
                    config = WifiConfiguration().apply {
                        setFromWifiConnectionRequest(connectionRequest)
                    }
                    val netId = wifiManager.addNetwork(config)
                    if (netId == -1) {
                        Timber.w("Attempted to add WiFi config but it failed.")
                        stateSource.value = NetworkConnectorState.ConnectionError(connectionRequest)
                        return
                    } else {
                        // The config is re-read by SSID, so the networkId used below comes from
                        // WifiManager's stored copy. This read can return null, which the next
                        // check catches.
                        config = wifiManager.getWifiConfig(targetSsid)
                    }
                }
            }
        }

        if (config == null) {
            zerror("No wificonfig found or created for ${targetSsid}")
            stateSource.value = NetworkConnectorState.ConnectionError(connectionRequest)
            return
        }

        // If a network is currently connected, this also resets the state to null through reset.
        disconnect()

        val enabled = wifiManager.enableNetwork(config.networkId, true)
        if (!enabled) {
            zerror("Unable to enable network ${config.networkId} with SSID $targetSsid")
            stateSource.value = NetworkConnectorState.ConnectionError(connectionRequest)
            return
        }
        // Connecting is set before reconnect, so network events triggered by the reconnect are
        // handled rather than discarded.
        stateSource.value = NetworkConnectorState.Connecting(connectionRequest)
        timer?.let {
            if (it.isRunning) {
                Timber.w("Requested connection while one was already in progress. Stopping in-progress one.")
                timer?.stop()
            }
        }
        timer = scheduleTimeout(networkConnectTimeout, connectionRequest)
        timer?.start()
        if (!wifiManager.reconnect()) {
            zerror("Failed to reconnect to network ${config.networkId} with SSID $targetSsid")
            // updateState is used here so the timer just started is stopped.
            updateState(NetworkConnectorState.ConnectionError(connectionRequest))
            return
        }
        Timber.d("Initiated connection to SSID ${config.SSID?.stripDoubleQuotes()} - enabled = $enabled")
        Timber.d("Waiting for wifi network state change")
    }

    fun disconnect() {
        // Only a completed supplicant association counts as connected; otherwise nothing is
        // disconnected and the state is left unchanged.
        if (wifiManager.connectionInfo.supplicantState != SupplicantState.COMPLETED) return
        wifiManager.connectionInfo.ssid.let { ssid ->
            Timber.d("Initiating disconnect from ${ssid.stripDoubleQuotes()}")
            wifiManager.disconnect()
            wifiManager.disableNetwork(wifiManager.connectionInfo.networkId)
        }
        reset()
    }

    /**
     * Stops any pending timeout and clears the published state to null.
     */
    fun reset() {
        Timber.d("Resetting WifiConnectionManager")
        updateState(null)
    }
}
