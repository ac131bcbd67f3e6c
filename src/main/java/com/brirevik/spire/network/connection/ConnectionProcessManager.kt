/*
 * Runs one connection attempt at a time as a state machine published through a MediatorLiveData.
 * Each public connect call stores a ConnectionProcessData goal and then calls setState with a
 * fixed starting state, and the branch for that state in setState does the work. connectToInternet
 * maps to Disconnected, which subscribes to internet network state. connectToSpireDevice maps to
 * Unavailable, which starts a wifi scan, and connect maps to Disabled, which starts a wifi
 * connection. Updates come back through onInternetNetworkState, onWifiConnectorState and
 * handleScanState, which call setState again, and processData stays shared state until Idle resets
 * it to None.
 */
package com.brirevik.spire.network.connection

import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.common.extensions.asLiveData
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.network.connection.ConnectionProcessManager.ConnectionProcessData.ConnectToInternet
import com.brirevik.spire.network.connection.ConnectionProcessManager.ConnectionProcessData.ConnectToSpireDevice
import com.brirevik.spire.network.connection.ConnectionProcessManager.ConnectionProcessData.ConnectToWifiNetwork
import com.brirevik.spire.network.connection.ConnectionProcessManager.ConnectionProcessData.None
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.data.networkstate.NetworkType
import com.brirevik.spire.common.network.NetworkStateChecker
import com.brirevik.spire.common.network.SpireDeviceSsidMatcher
import com.brirevik.spire.network.di.NetworkModule
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class ConnectionProcessManager @Inject constructor(private val networkScanManager: WifiScanner, private val wifiConnectionManager: WifiConnectionManager, private val wifiManager: WifiManager, @Named(NetworkModule.INTERNET_NETWORK_STATE) private val internetConnectionLiveData: LiveData<NetworkState>, private val networkStateUtils: NetworkStateChecker) : NetworkConnector {

    /**
     * Backing state whose LiveData sources are added and removed only in setState;
     * MediatorLiveData forwards source updates only while it has active observers.
     */
    private val stateLiveData = MediatorLiveData<ConnectionState>()
    override val connectionState : LiveData<ConnectionState> = stateLiveData.asLiveData()
    override var isConnected: Boolean = false
        private set
    override val isWifiEnabled: Boolean
        get() = wifiManager.isWifiEnabled
    var reconnecting: Boolean = false
        private set
    /**
     * Set by each connect method before its setState call and read later by scan filtering and
     * reconnect decisions, so it must be assigned first.
     */
    private var processData : ConnectionProcessData = ConnectionProcessData.None
    /**
     * Started by startAutoReconnectWait; if it is not stopped within AUTO_RECONNECT_TIMEOUT_MS
     * (15000 ms), it calls onAutoReconnectTimeout.
     */
    private val reconnectTimer = CountdownTimer(startTime = AUTO_RECONNECT_TIMEOUT_MS, onFinish = { onAutoReconnectTimeout() })

    override fun connectToInternet(shouldStayOnWifi: Boolean, timeoutMS: Long) {
        processData = ConnectToInternet(timeoutMS, shouldStayOnWifi)
        setState(ConnectionState.Disconnected)
    }

    override fun connectToSpireDevice(timeoutMS: Long) {
        processData = ConnectToSpireDevice(timeoutMS)
        setState(ConnectionState.Unavailable)
    }

    override fun connect(wifiConnectionRequest: WifiConnectionRequest, timeoutMS: Long) {
        processData = ConnectToWifiNetwork(wifiConnectionRequest, timeoutMS)
        setState(ConnectionState.Disabled)
    }

    /**
     * Stops everything an attempt may have started, and the Idle branch of setState then detaches
     * all sources and clears processData. If the state is already Idle, setState returns early and
     * that branch does not run.
     */
    override fun disconnect() {
        cancelAutoReconnectTimer()
        wifiConnectionManager.reset()
        networkScanManager.cancelScan()
        setState(ConnectionState.Idle)
    }

    private fun cancelAutoReconnectTimer() {
        Timber.d("Canceling auto reconnect timer")
        reconnectTimer.stop()
    }

    private fun handleScanState(scanState : WifiScanner.ScanState) {
        Timber.d("Handling network scan state $scanState")
        // Only a final outcome (results or no results) ends the scan; in-progress, timed-out and
        // unmatched states keep the scan source attached.
        var shouldResetScan = true
        when (scanState) {
            is WifiScanner.ScanState.Scanning -> {
                setState(ConnectionState.Cancelled)
                shouldResetScan = false
            }
            is WifiScanner.ScanState.ResultsAvailable -> {
                Timber.d("scan results available")
                // Filtering reads processData, so it must run before disconnect() below resets it
                // to None.
                val filteredResults = filterScanResults(scanState.results, processData)
                setState(ConnectionState.NetworkScanningComplete(filteredResults))
            }
            is WifiScanner.ScanState.NoResults -> {
                Timber.d("no scan results available")
                setState(ConnectionState.NetworkScanningComplete(ArrayList()))
            }
            WifiScanner.ScanState.TimedOut -> {
                setState(ConnectionState.Authenticated)
                shouldResetScan = false
            }
            else -> {
                shouldResetScan = false
            }
        }
        if (!shouldResetScan) {
            Timber.d("Not stopping scan manager")
            return
        }
        Timber.d("Stopping and resetting scan state")
        // After the scan outcome is published, disconnect moves the state on to Idle, which
        // detaches the scan source and clears processData.
        disconnect()
    }

    /**
     * Keeps visible networks for internet attempts and hidden ones for device attempts. A
     * specific-network attempt keeps hidden ones only when its SSID matches a device SSID. The
     * kept list is then reversed, e.g. [A visible, B hidden, C visible] with ConnectToInternet
     * yields [C, A].
     */
    private fun filterScanResults(scanResults: List<WifiScanner.NetworkScanResult>, processData: ConnectionProcessData): List<WifiScanner.NetworkScanResult> {
        val filteredResults = arrayListOf<WifiScanner.NetworkScanResult>()
        for (result in scanResults) {
            val add = when (processData) {
                None -> {
                    // With no goal, each result is kept after the error is reported.
                    zerror("Filtered network scan results when ConnectionProcessData.None")
                    true
                }
                is ConnectToInternet -> {
                    !result.hidden
                }
                is ConnectToSpireDevice -> {
                    result.hidden
                }
                is ConnectToWifiNetwork -> {
                    when (processData.wifiOnly) {
                        true -> {
                            result.hidden
                        }
                        false -> {
                            !result.hidden
                        }
                    }
                }
            }

            if (add) {
                filteredResults.add(result)
            }
        }
        filteredResults.reverse()
        return filteredResults
    }

    /**
     * A Connected of UnknownType is held off while the reconnect timer runs, or starts that wait
     * if the goal needs wifi. Any other Connected cancels the wait and publishes the connection.
     * Idle or Disconnected drops a device link and starts the wait, while null and other states
     * are only passed to zerror.
     */
    fun onInternetNetworkState(networkState: NetworkState?) {
        Timber.d("Received internet network state - $networkState - current state = ${stateLiveData.value}")
        when (networkState) {
            is NetworkState.Connected -> {
                when {
                    networkState.networkType == NetworkType.UnknownType && reconnectTimer.isRunning -> {
                        Timber.d("Connected to cellular but waiting for reconnect, so... waiting for reconnect")
                    }
                    // The timer cannot be running here because of the branch above, so
                    // startAutoReconnectWait publishes Failed and starts it.
                    networkState.networkType == NetworkType.UnknownType && (processData.needsConnection()) -> {
                        Timber.d("Connected to cellular but only want wifi, so... ignoring this")
                        startAutoReconnectWait()
                    }
                    else -> {
                        Timber.d("Good connection, proceeding")
                        cancelAutoReconnectTimer()
                        setState(ConnectionState.Connected(networkStateUtils.getNetworkKind(networkState.network)))
                    }
                }
            }
            is NetworkState.Idle,
            is NetworkState.Disconnected -> {
                disconnectFromSpireDevice()
                startAutoReconnectWait()
            }
            else -> {
                zerror("Received unhandled internet network state $networkState")
            }
        }
    }

    private fun disconnectFromSpireDevice() {
        // Drops the current wifi link only when its SSID matches a device SSID; other networks
        // stay connected.
        val currentSsid = wifiManager.connectionInfo.ssid
        if (SpireDeviceSsidMatcher.isSpireDeviceSsid(currentSsid)) {
            Timber.d("Currently connected to a Spire device, disconnecting")
            wifiConnectionManager.disconnect()
        }

    }

    /**
     * Maps each connector state one-to-one onto the matching ConnectionState and keeps its
     * request; a null update is ignored.
     */
    fun onWifiConnectorState(networkConnectorState: NetworkConnectorState?) {
        Timber.d("Received NetworkConnector state - $networkConnectorState")
        networkConnectorState?.let {

            val state = when (it) {
                is NetworkConnectorState.Connecting -> {
                    ConnectionState.Connecting(it.connectionRequest)
                }
                is NetworkConnectorState.NeedNetworkPassword -> {
                    ConnectionState.NeedNetworkPassword(it.connectionRequest)
                }
                is NetworkConnectorState.ErrorAuthenticating -> {
                    ConnectionState.ErrorAuthenticating(it.connectionRequest)
                }
                is NetworkConnectorState.ConnectionError -> {
                    ConnectionState.ConnectionError(it.connectionRequest)
                }
                is NetworkConnectorState.Connected -> {
                    ConnectionState.Connected(it.networkType)
                }
            }
            setState(state)
        }
    }

    /**
     * Runs the side effects for the state's branch before publishing it. A state equal to the
     * current value is skipped entirely, so repeating connectToInternet while Disconnected
     * replaces processData but does not re-add the source. Branches that find the wrong
     * processData publish ConnectionError and return, so their own state is never published.
     * States without a branch are published with no side effects.
     */
    fun setState(state: ConnectionState) {
        Timber.d("Setting InternetConnectionProcessManager state to - $state - current state - ${stateLiveData.value}")

        if (state == stateLiveData.value) {
            Timber.d("Already in this state, returning")
            return
        }

        when {
            state == ConnectionState.Idle -> {

                // Idle detaches all three sources, so no later update from an old attempt reaches
                // this manager.
                stateLiveData.removeSource(internetConnectionLiveData)
                stateLiveData.removeSource(wifiConnectionManager.state)
                stateLiveData.removeSource(networkScanManager.state)

                processData = None
            }

            state == ConnectionState.Disconnected -> {

                // Removing the source first lets the addSource below succeed when this runs again,
                // because MediatorLiveData throws if the same source is added with a different
                // observer.
                stateLiveData.removeSource(internetConnectionLiveData)

                if (processData !is ConnectToInternet) {
                    zerror("Attempted to check network state when not connecting to internet")
                    setState(ConnectionState.ConnectionError())
                    return
                }

                Timber.d("Adding internet connection source")

                try {
                    stateLiveData.addSource(internetConnectionLiveData) { onInternetNetworkState(it) }
                } catch (e: Exception) {
                    zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
                }
            }

            state == ConnectionState.Disabled -> {

                stateLiveData.removeSource(wifiConnectionManager.state)

                val connectData = processData as? ConnectToWifiNetwork
                if (connectData == null) {
                    zerror("Set InitiatingConnection with unsupported ConnectionProcessData")
                    setState(ConnectionState.ConnectionError())
                    return
                }

                // Starts the connection with the timeout from processData before subscribing to
                // the connector's state.
                wifiConnectionManager.connect(connectData.wifiConnectionRequest, processData.timeout)
                val data = wifiConnectionManager.state
                try {
                    stateLiveData.addSource(data) {
                        Timber.d("Adding wifi connection manager source")
                        onWifiConnectorState(it)
                    }
                } catch (e: Exception) {
                    zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
                }
            }

            // These outcomes detach wifi and internet updates and then publish the state; the scan
            // source is left as is.
            state is ConnectionState.NeedNetworkPassword || state is ConnectionState.ErrorAuthenticating -> {

                Timber.d("Removing wifi and internet connection sources")
                stateLiveData.removeSource(internetConnectionLiveData)
                stateLiveData.removeSource(wifiConnectionManager.state)

            }

            state == ConnectionState.Unavailable -> {
                Timber.d("Removing wifi and internet connection, wifi-enablement sources. Adding scan source")

                stateLiveData.removeSource(internetConnectionLiveData)
                stateLiveData.removeSource(wifiConnectionManager.state)

                // Cancels any running scan before re-subscribing, then starts a new one with
                // processData.timeout, which is 0 when processData is None.
                networkScanManager.cancelScan()
                val data = networkScanManager.state
                try {
                    stateLiveData.addSource(data) {
                        handleScanState(it)
                    }
                } catch (e: Exception) {
                    zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
                }
                networkScanManager.startScanManager(processData.timeout)
            }
        }

        // Published last, after the branch's side effects; the equality check above compared
        // against the value from before them.
        stateLiveData.value = state
    }

    /**
     * Publishes Failed once per wait; further calls while the timer runs change nothing.
     */
    fun startAutoReconnectWait() {
        if (reconnectTimer.isRunning) {
            Timber.d("Auto reconnect timer already started, still waiting")
            return
        }

        setState(ConnectionState.Failed)
        reconnectTimer.start()
        Timber.d("Waiting for auto reconnect for ${AUTO_RECONNECT_TIMEOUT_MS} MS")
    }

    /**
     * Picks the next state when the wait ends. It is Connected(UnknownType) when the goal does not
     * need wifi and the current internet state is Connected of UnknownType, and Scanning when wifi
     * is off. Otherwise it is Unavailable, which starts a new scan through setState.
     */
    fun onAutoReconnectTimeout() {
        val connectionState = when {
            !processData.needsConnection() && internetConnectionLiveData.value is NetworkState.Connected && (internetConnectionLiveData.value as NetworkState.Connected).networkType == NetworkType.UnknownType -> {
                ConnectionState.Connected(NetworkType.UnknownType)
            }
            !wifiManager.isWifiEnabled -> {
                ConnectionState.Scanning
            }
            else -> {
                ConnectionState.Unavailable
            }
        }

        Timber.d("Timed out waiting for network auto reconnect ($AUTO_RECONNECT_TIMEOUT_MS MS), nextState = $connectionState")

        // The timer is stopped before setState, so isRunning is false for any
        // startAutoReconnectWait that follows.
        cancelAutoReconnectTimer()
        setState(connectionState)
    }

    companion object {
        const val AUTO_RECONNECT_TIMEOUT_MS = 15000L
    }

    /**
     * Goal of an attempt, plus the timeout in milliseconds passed to the connector and the
     * scanner.
     */
    sealed class ConnectionProcessData (open val timeout: Long) {

        // Whether the process only accepts a wifi connection
        fun needsConnection() : Boolean {
            return when(this) {
                is ConnectToInternet -> wifiOnly
                is ConnectToWifiNetwork -> true
                None -> false
                is ConnectToSpireDevice -> true
            }
        }

        /**
         * Has a timeout of 0.
         */
        object None : ConnectionProcessData(0)
        data class ConnectToInternet(override val timeout: Long, val wifiOnly: Boolean) : ConnectionProcessData(timeout)
        data class ConnectToWifiNetwork (val wifiConnectionRequest: WifiConnectionRequest, override val timeout: Long) : ConnectionProcessData(timeout) {
            /**
             * Computed once from the request SSID at construction; when true, only hidden networks
             * pass filterScanResults.
             */
            val wifiOnly = SpireDeviceSsidMatcher.isSpireDeviceSsid(wifiConnectionRequest.ssid)
        }
        data class ConnectToSpireDevice(override val timeout: Long) : ConnectionProcessData(timeout)
    }

}
