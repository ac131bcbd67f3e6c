/*
 * Runs an Internet connection attempt as a state machine and publishes it through a
 * MediatorLiveData. startConnectionProcess records the run's options, subscribes to location
 * events and moves to WifiEnabling. From there, Wi-Fi state updates and then NetworkConnector
 * updates are fed back in as mediator sources and mapped onto State. setState is where each
 * transition's side effects happen: adding or removing sources, connecting, and disconnecting the
 * connector or the remote handler. stopConnectionProcess returns to Stopped and clears the run.
 */
package com.brirevik.spire.network.connection

import android.app.Application
import android.net.wifi.WifiManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.google.android.gms.common.api.ResolvableApiException
import com.brirevik.spire.common.network.ScanEligibility
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.manager.LocationEvents
import com.brirevik.spire.connection.manager.LocationResolution
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.WifiStateReceiver
import com.brirevik.spire.network.data.WifiStateReceiver.WifiState
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.remote.SpireRemoteConnectionHandler
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Scoped as a singleton, so the run and its published state are shared by everything that injects
 * this class.
 */
@Singleton
class InternetConnectionProcessManager @Inject constructor(
    application: Application,
    private val networkConnector: NetworkConnector,
    private val configRepository: AppSettings,
    private val wifiManager: WifiManager,
    private val spireRemoteConnectionHandler: SpireRemoteConnectionHandler,
    private val locationPermissionAndServicesModel: LocationEvents
) {
    /**
     * Sources added here deliver updates only while state has an active observer, so transitions
     * driven by Wi-Fi or connector updates depend on something observing state.
     */
    private val mutableState = MediatorLiveData<State>()
    val state = mutableState as LiveData<State>

    /**
     * Wi-Fi enabled/disabled updates, attached as a source from WifiEnabling until Connected or
     * Stopped.
     */
    private val wifiStateReceiver = WifiStateReceiver(application, wifiManager)
    /**
     * Options of the current run; replaced on each start and reset to defaults when stopped.
     */
    private var connectionProcessData = ConnectionProcessData()

    /**
     * Location subscriptions of the current run; null before the first start and after a stop.
     */
    private var subscriptions: CompositeDisposable? = null

    init {
        // Stopped is an Active subtype, which lets the first startConnectionProcess call pass its
        // state check.
        mutableState.value = State.Stopped
    }

    /**
     * Starts a Wi-Fi-only run aimed at one network, so Disconnected calls connect with this
     * request instead of connectToInternet.
     */
    fun startWifiOnlyConnection(wifiConnectionRequest: WifiConnectionRequest) {
        startConnectionProcess(true, wifiConnectionRequest)
    }

    /**
     * Receives updates from the Wi-Fi receiver source added in WifiEnabling. Enabled moves to
     * Disconnected, which starts the connect. Disabled switches Wi-Fi on when ScanEligibility
     * allows and waits for a later Enabled update; otherwise it gives up on enabling Wi-Fi. Null
     * and any other values change nothing.
     */
    internal fun handleWifiEnablementState(wifiState: WifiState?) {
        Timber.d("Handling Wifi-enablement state - $wifiState - current state = ${mutableState.value}")
        if (wifiState == WifiState.EnabledState) {
            setState(State.Disconnected)
        } else if (wifiState == WifiState.DisabledState) {
            if (ScanEligibility.isScanAllowed(configRepository)) {
                wifiManager.isWifiEnabled = true
            } else {
                // A Wi-Fi-only run goes to Disconnecting, which is Active and so detaches
                // connector updates; otherwise Disconnected starts the connector anyway.
                if (connectionProcessData.wifiOnly) {
                    setState(State.Disconnecting)
                } else {
                    setState(State.Disconnected)
                }
            }
        }
    }

    /**
     * Maps each NetworkConnector update to a State and carries its payload, for example
     * Connected(isCellular = true) becomes State.Connected(true). Null returns without a
     * transition; every other result goes through setState so its side effects run.
     */
    internal fun handleConnectorState(connectionState: ConnectionState?) {
        Timber.d("Received NetworkConnector state - $connectionState")
        val newState = when (connectionState) {
            null -> return
            ConnectionState.Idle -> State.Stopped
            ConnectionState.Disconnected -> {
                State.Disconnected
            }
            ConnectionState.Scanning -> {
                State.Disconnecting
            }
            ConnectionState.Unavailable -> {
                State.Unavailable
            }
            ConnectionState.Failed -> {
                State.ManuallyDisconnecting
            }
            ConnectionState.Cancelled -> {
                State.Unsupported
            }
            ConnectionState.Authenticated -> {
                State.Ready
            }
            is ConnectionState.Connected -> {
                State.Connected(connectionState.isCellular)
            }
            is ConnectionState.Connecting -> {
                State.Connecting(connectionState.wifiConnectionRequest)
            }
            is ConnectionState.NeedNetworkPassword -> {
                State.NeedNetworkPassword(connectionState.wifiConnectionRequest)
            }
            ConnectionState.Disabled -> {
                State.Scanning
            }
            is ConnectionState.NetworkScanningComplete -> {
                State.NetworkScanningComplete(connectionState.networks)
            }
            is ConnectionState.ErrorAuthenticating -> {
                State.ErrorAuthenticating(connectionState.wifiConnectionRequest)
            }
            is ConnectionState.ConnectionError -> {
                State.ConnectionError(connectionState.wifiConnectionRequest)
            }
        }
        setState(newState)
    }

    /**
     * Every transition passes through here. A state equal to the current one is dropped, so its
     * side effects don't repeat; data classes compare by value, so Connecting with an equal
     * request is also dropped.
     */
    internal fun setState(state: State) {

        Timber.d("Setting InternetConnectionProcessManager state to - $state - current state - ${mutableState.value}")
        if (state == mutableState.value) {
            Timber.d("Already in this state, returning")
            return
        }

        // Any Active state detaches connector updates; they are attached again only on the next
        // Disconnected.
        if (state.isActive()) {
            Timber.d("Removing network connector state source")
            mutableState.removeSource(networkConnector.connectionState)
        }

        // Stopped tears the run down: the Wi-Fi source, the options, the connector's connection
        // and the location subscriptions.
        if (state == State.Stopped) {
            Timber.d("Removing all sources")
            mutableState.removeSource(wifiStateReceiver)
            connectionProcessData = ConnectionProcessData()
            networkConnector.disconnect()
            subscriptions?.dispose()
            subscriptions = null
        } else if (state == State.WifiEnabling) {
            Timber.d("Adding Wifi-enablement state source")
            // MediatorLiveData.addSource throws if the same LiveData is already a source with a
            // different observer. Each call passes a new lambda, so a repeated attach ends up here
            // and is only logged.
            try {
                mutableState.addSource(wifiStateReceiver) {
                    handleWifiEnablementState(it)
                }
            } catch (e: Exception) {
                zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
            }
        } else if (state == State.Disconnected) {
            // A stored request is connected directly; without one, the connector is asked for any
            // Internet connection under the run's wifiOnly flag.
            connectionProcessData.wifiConnectionRequest?.let {
                networkConnector.connect(it)
            } ?: networkConnector.connectToInternet(connectionProcessData.wifiOnly)
            try {
                // If connectionState already holds a value, the mediator passes it to
                // handleConnectorState once active, the same as a fresh update.
                mutableState.addSource(networkConnector.connectionState) {
                    Timber.d("Adding wifi connection manager source")
                    handleConnectorState(it)
                }
            } catch (e: Exception) {
                zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
            }
        } else if (state is State.Connected) {
            Timber.d("Removing wifi-enablement state source")
            // Once connected, Wi-Fi on/off updates no longer drive the run.
            mutableState.removeSource(wifiStateReceiver)
        } else if (state is State.Connecting || state == State.ManuallyDisconnecting) {
            Timber.d("Manually disconnecting Spire Remote")
            spireRemoteConnectionHandler.disconnect()
        }

        // The state is published only after its side effects; LiveData.setValue must be called on
        // the main thread.
        mutableState.value = state
    }

    /**
     * Starts only when the current state is an Active subtype, which at first means Stopped.
     * Location events can interrupt the run at any point until it stops.
     */
    fun startConnectionProcess(
        wifiOnly: Boolean = false,
        wifiConnectionRequest: WifiConnectionRequest? = null
    ) {
        Timber.d("Start Internet connection process. wifiOnly = $wifiOnly")
        if (mutableState.value !is State.ConnectionStatus.Active) {
            zerror("Can't start the Internet connection process until it's stopped")
            return
        }
        connectionProcessData = ConnectionProcessData(wifiOnly, wifiConnectionRequest)
        // Drops any leftover connection before the new run's options take effect.
        networkConnector.disconnect()

        val disposables = CompositeDisposable()
        // A permission request pauses the run in LocationServicesChecking; because that state is
        // Active, it also detaches connector updates.
        disposables.add(locationPermissionAndServicesModel.permissionRequests.subscribe {
            setState(State.LocationServicesChecking)
            networkConnector.disconnect()
        })
        // A resolution needing user action is published with its ResolvableApiException; any other
        // resolution stops the whole run.
        disposables.add(locationPermissionAndServicesModel.resolutions.subscribe {
            when (it) {
                is LocationResolution.ResolutionRequired -> {
                    setState(State.LocationServicesNeeded(it.resolvableApiException))
                    networkConnector.disconnect()
                }
                else -> stopConnectionProcess()
            }
        })

        // The previous subscriptions are disposed before being replaced, so only one set of
        // location handlers is live.
        subscriptions?.dispose()
        subscriptions = disposables

        // WifiEnabling attaches the Wi-Fi receiver, whose first update decides between connecting
        // and enabling Wi-Fi.
        setState(State.WifiEnabling)
    }

    fun stopConnectionProcess() {
        Timber.d("Stopping internet connection process")
        // If the state is already Stopped, setState returns early and no teardown repeats.
        setState(State.Stopped)
    }

    internal data class ConnectionProcessData(
        val wifiOnly: Boolean = false,
        val wifiConnectionRequest: WifiConnectionRequest? = null
    )

    /**
     * Only the Active group has its own handling here: Active states detach connector updates in
     * setState, and a run may start only from one. Idle and Transitional states get no group-wide
     * handling in this code.
     */
    sealed class State {

        fun isActive() = this is ConnectionStatus.Active

        sealed class ConnectionStatus : State() {
            sealed class Idle : ConnectionStatus()
            sealed class Active : ConnectionStatus()
            sealed class Transitional : ConnectionStatus()
        }

        object WifiEnabling : ConnectionStatus.Idle()
        object LocationServicesChecking : ConnectionStatus.Active()
        data class LocationServicesNeeded(val resolvableApiException: ResolvableApiException) :
            ConnectionStatus.Active()

        object Stopped : ConnectionStatus.Active()
        object Disconnected : ConnectionStatus.Idle()
        object ManuallyDisconnecting : ConnectionStatus.Idle()
        object Disconnecting : ConnectionStatus.Active()
        object Unavailable : ConnectionStatus.Transitional()
        object Unsupported : ConnectionStatus.Idle()
        object Ready : ConnectionStatus.Active()
        data class NeedNetworkPassword(val wifiConnectionRequest: WifiConnectionRequest) :
            ConnectionStatus.Active()

        data class NetworkScanningComplete(val networks: List<WifiScanner.NetworkScanResult>) :
            ConnectionStatus.Active()

        data class ErrorAuthenticating(val wifiConnectionRequest: WifiConnectionRequest) :
            ConnectionStatus.Active()

        data class Connected(val isCellular: Boolean) : ConnectionStatus.Active()
        data class Connecting(val wifiConnectionRequest: WifiConnectionRequest?) : ConnectionStatus.Idle()
        data class ConnectionError(val wifiConnectionRequest: WifiConnectionRequest?) :
            ConnectionStatus.Active()

        object Scanning : ConnectionStatus.Idle()
    }
}
