package com.brirevik.spire.pairing.ui

import android.app.Application
import android.net.wifi.WifiManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.common.broadcast.ExposedLiveEvent
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.common.extensions.fire
import com.brirevik.spire.common.network.SpireDeviceSsidMatcher
import com.brirevik.spire.common.network.WifiSettingsHelper
import com.brirevik.spire.connection.manager.LocationResolution
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.brirevik.spire.connection.manager.PairingAndConnectionManager
import com.brirevik.spire.connection.manager.PairingAndConnectionState
import com.brirevik.spire.connection.ui.ConnectionState
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.firmware.manager.FirmwareManager
import com.brirevik.spire.firmware.manager.FirmwareManager.FirmwareState
import com.brirevik.spire.network.connection.DiscoveryResult
import com.brirevik.spire.network.connection.DnsServiceDiscoveryHandler
import com.brirevik.spire.network.connection.NetworkBinder
import com.brirevik.spire.network.connection.NetworkConnector
import com.brirevik.spire.network.connection.WifiScanner
import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.data.networkstate.NetworkState
import com.brirevik.spire.network.di.NetworkModule
import com.brirevik.spire.network.util.stripDoubleQuotes
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.remote.devices.SpireDeviceConnectionInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.google.android.gms.common.api.ResolvableApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Named
import com.brirevik.spire.network.connection.ConnectionState as NetworkConnectionState

/**
 * View model of ConnectActivity. It finds the Spire device and connects to it:
 *
 * - a device that was set up before (registered on this phone) is looked for by mDNS on the
 *   network the phone is on, and if it is not there the phone joins the device's own Wi-Fi
 *   network (NetworkConnector) and looks again;
 * - a new device is set up over Bluetooth (PairingAndConnectionManager: scan, pair, physical
 *   verification, registration), which needs the location permission and location services.
 *
 * Once the device's address is known it is stored as the store's debugConnection and the remote
 * service is bound; the manager then connects and reports the remote connection states. Every
 * manager state is shown as a [ConnectionState] and the steps other screens take over are sent as
 * one-shot events.
 *
 * Several manager states are named after something other than what they stand for; the meaning
 * used here is the one PairingAndConnectionManager gives them where it sets them.
 */
class ConnectViewModel @Inject constructor(
    application: Application,
    private val networkConnector: NetworkConnector,
    private val appSettings: AppSettings,
    private val firmwareManager: FirmwareManager,
    private val pairingAndConnectionManager: PairingAndConnectionManager,
    private val spireDeviceStore: SpireDeviceStore,
    @Named(NetworkModule.SPIRE_DEVICE_NETWORK_STATE) private val networkState: LiveData<NetworkState>,
    private val wifiManager: WifiManager,
    private val locationSettingsChecker: LocationSettingsChecker,
    private val debugSettings: DebugSettings,
    private val dnsServiceDiscoveryHandler: DnsServiceDiscoveryHandler,
    private val networkBinder: NetworkBinder
) : AndroidViewModel(application) {

    /**
     * What the connect screen shows. Every view state may carry a [ConnectionState]; a plain
     * connection state update comes as [Dismiss], which also closes the network scan sheet.
     */
    sealed class ViewState(open val connectionState: ConnectionState?) {
        data class Dismiss(override val connectionState: ConnectionState? = null) : ViewState(connectionState)
        data class LocationResolutionRequired(val resolution: ResolvableApiException) : ViewState(null)
        data class ScanResults(val scanResults: List<WifiScanner.NetworkScanResult>) : ViewState(null)
    }

    /** Which way the device is being reached. */
    private enum class Step { None, Bluetooth, Discovery, DeviceNetwork, PhoneToDeviceWifi, Remote }

    private val mutableViewState = MediatorLiveData<ViewState>()
    val viewState: LiveData<ViewState> = mutableViewState

    private val firmwareUpdateNeededEvent = ExposedLiveEvent<Unit>()
    val firmwareUpdateNeeded: LiveEvent<Unit> = firmwareUpdateNeededEvent.asBase()

    private val poorNetworkTestEnabledEvent = ExposedLiveEvent<Unit>()
    val poorNetworkTestEnabled: LiveEvent<Unit> = poorNetworkTestEnabledEvent.asBase()

    private val appUpdateNeededEvent = ExposedLiveEvent<Unit>()
    val appUpdateNeeded: LiveEvent<Unit> = appUpdateNeededEvent.asBase()

    private val dismissRequestedEvent = ExposedLiveEvent<Unit>()
    val dismissRequested: LiveEvent<Unit> = dismissRequestedEvent.asBase()

    private val enableWifiEvent = ExposedLiveEvent<Unit>()
    val enableWifi: LiveEvent<Unit> = enableWifiEvent.asBase()

    private val firmwareTransferAndInstallEvent = ExposedLiveEvent<Unit>()
    val firmwareTransferAndInstall: LiveEvent<Unit> = firmwareTransferAndInstallEvent.asBase()

    private val allowLocationEvent = ExposedLiveEvent<Unit>()
    val allowLocation: LiveEvent<Unit> = allowLocationEvent.asBase()

    private val registrationEvent = ExposedLiveEvent<Unit>()
    val registration: LiveEvent<Unit> = registrationEvent.asBase()

    private val physicalVerificationEvent = ExposedLiveEvent<Unit>()
    val physicalVerification: LiveEvent<Unit> = physicalVerificationEvent.asBase()

    private val connectedUiStateEvent = ExposedLiveEvent<Unit>()
    val connectedUiState: LiveEvent<Unit> = connectedUiStateEvent.asBase()

    private val projectListEvent = ExposedLiveEvent<Unit>()
    val projectList: LiveEvent<Unit> = projectListEvent.asBase()

    private val enableBluetoothEvent = ExposedLiveEvent<Unit>()
    val enableBluetooth: LiveEvent<Unit> = enableBluetoothEvent.asBase()

    /** The device, paired over Bluetooth, is to be put on a Wi-Fi network (WifiSearchActivity). */
    private val wifiSearchEvent = ExposedLiveEvent<Unit>()
    val wifiSearch: LiveEvent<Unit> = wifiSearchEvent.asBase()

    private val networkCredentialsEvent = ExposedLiveEvent<DeviceWifiNetworkCredentials>()
    val networkCredentials: LiveEvent<DeviceWifiNetworkCredentials> = networkCredentialsEvent.asBase()

    private var step = Step.None

    /** Set while a screen (Bluetooth, Wi-Fi, location) was opened and the step waits for it. */
    private var waitingForUser = false

    /** The screen opened last for the user to fix something. */
    private var userActionEvent: ExposedLiveEvent<Unit>? = null

    /**
     * Set when the step is run again after that screen closed; the same screen asked for again
     * right away means the user declined it.
     */
    private var retryingAfterUserAction = false

    /** The device address in the store came from mDNS discovery (not the emulator's). */
    private var addressFromDiscovery = false

    /** The phone's own Wi-Fi network has been tried for mDNS discovery before joining the device's. */
    private var discoveredOnPhoneNetwork = false

    /** Set once the remote connection is up, until the firmware check decides where to go. */
    private var firmwareCheckRequested = false

    private var lastManagerState: PairingAndConnectionState? = null
    private var discoveryJob: Job? = null
    private var locationSubscriptions: CompositeDisposable? = null

    init {
        // The manager's sources only run while this view state is observed (the screen is
        // started), so Bluetooth and remote events reach the screen only while it is visible.
        mutableViewState.addSource(pairingAndConnectionManager.state) { handleManagerState(it) }
        mutableViewState.addSource(networkConnector.connectionState) { handleNetworkConnectionState(it) }
        mutableViewState.addSource(networkState) { handleNetworkState(it) }
        mutableViewState.addSource(firmwareManager.state) { handleFirmwareState(it) }
    }

    fun onScreenResumed() {
        Timber.d("Connect screen resumed - step $step, manager state ${pairingAndConnectionManager.state.value}")
        subscribeToLocationEvents()

        val managerState = pairingAndConnectionManager.state.value
        when {
            // Already connected: go on from there.
            managerState == PairingAndConnectionState.Connecting -> onRemoteConnected()
            waitingForUser -> {
                // Back from a screen that was asked to fix something: carry on with the same step.
                waitingForUser = false
                retryingAfterUserAction = true
                continueStep()
            }
            // The device is being put on Wi-Fi (started from the Wi-Fi search or password screen),
            // or Bluetooth pairing runs; their states drive the screen.
            isWifiSetupState(managerState) || pairingAndConnectionManager.isPairingActive() -> Unit
            step == Step.None -> startConnecting()
        }
    }

    fun onScreenStopped() {
        Timber.d("Connect screen stopped")
        locationSubscriptions?.dispose()
        locationSubscriptions = null
        // Scan results shown in the sheet are stale once the screen comes back.
        dismissRequestedEvent.fire()
    }

    /**
     * Back is refused while the device is being paired (found, waiting for its button) and while
     * it joins a Wi-Fi network.
     */
    fun canNavigateBack(): Boolean = when (lastManagerState) {
        PairingAndConnectionState.Discovering,
        PairingAndConnectionState.WaitingForDevice,
        PairingAndConnectionState.Cancelled,
        is PairingAndConnectionState.ReadyToConnectSpireDeviceToWifi -> false
        // Initializing also follows Discovering while the pairing job runs.
        PairingAndConnectionState.Initializing -> !pairingAndConnectionManager.isPairingActive()
        else -> true
    }

    /** The Retry / "It's on" button. */
    fun onConnectClicked() {
        Timber.d("Connect clicked in manager state $lastManagerState")
        if (lastManagerState == PairingAndConnectionState.ConnectionLost) {
            // Verification failed or the connection was lost during it: retry that.
            setConnectionState(ConnectionState.Connecting)
            pairingAndConnectionManager.retryPairing()
            return
        }
        restart()
    }

    /**
     * The user declined to turn on location services (the resolution dialog), so neither the
     * Bluetooth scan nor the Wi-Fi scan can run.
     */
    fun onLocationServicesDeclined(declined: Boolean) {
        if (!declined) return
        Timber.d("Location services declined")
        stopCurrentStep()
        setConnectionState(ConnectionState.CannotConnectToSpireDevice())
    }

    /** A device network was picked in the scan sheet: the phone joins it. */
    fun onNetworkSelected(scanResult: WifiScanner.NetworkScanResult) {
        Timber.d("Network selected - ${scanResult.ssid}")
        step = Step.DeviceNetwork
        setConnectionState(ConnectionState.Connecting)
        networkConnector.connect(scanResult.toConnectionRequest())
    }

    override fun onCleared() {
        super.onCleared()
        locationSubscriptions?.dispose()
        discoveryJob?.cancel()
    }

    // region steps

    private fun restart() {
        stopCurrentStep()
        step = Step.None
        discoveredOnPhoneNetwork = false
        retryingAfterUserAction = false
        if (addressFromDiscovery) {
            // The device may have another address by now: look for it again.
            addressFromDiscovery = false
            spireDeviceStore.debugConnection = null
        }
        startConnecting()
    }

    private fun stopCurrentStep() {
        discoveryJob?.cancel()
        discoveryJob = null
        waitingForUser = false
        if (step == Step.DeviceNetwork || step == Step.PhoneToDeviceWifi) {
            networkConnector.disconnect()
        }
    }

    private fun startConnecting() {
        val lastDevice = spireDeviceStore.lastConnectedPairedSpireDevice
        when {
            // An address is known already (set by an earlier discovery, or the emulator's).
            spireDeviceStore.debugConnection != null -> connectRemote()
            lastDevice != null && spireDeviceStore.isRegistered(lastDevice.uniqueId) -> {
                step = Step.Discovery
                continueStep()
            }
            else -> {
                step = Step.Bluetooth
                startBluetooth()
            }
        }
    }

    /** Runs the current step again, e.g. after the user turned Wi-Fi or Bluetooth on. */
    private fun continueStep() {
        when (step) {
            Step.None -> startConnecting()
            Step.Remote -> connectRemote()
            Step.Bluetooth -> startBluetooth()
            Step.Discovery -> {
                if (!networkConnector.isWifiEnabled) {
                    requestUserAction(enableWifiEvent)
                    return
                }
                discoverDevice()
            }
            Step.DeviceNetwork -> joinDeviceNetwork()
            Step.PhoneToDeviceWifi -> {
                val state = lastManagerState
                if (state is PairingAndConnectionState.ReadyToConnectPhoneToDeviceWifi) {
                    connectPhoneToDeviceWifi(state.credentials)
                } else {
                    restart()
                }
            }
        }
    }

    private fun requestUserAction(event: ExposedLiveEvent<Unit>) {
        if (retryingAfterUserAction && event === userActionEvent) {
            Timber.d("The user did not fix what the last screen asked for")
            retryingAfterUserAction = false
            waitingForUser = false
            setConnectionState(ConnectionState.CannotConnectToSpireDevice())
            return
        }
        userActionEvent = event
        waitingForUser = true
        event.fire()
    }

    /**
     * Bluetooth scanning needs the location permission and location services; the checker
     * answers through settingsReady (then the workflow starts), permissionRequests or resolutions.
     */
    private fun startBluetooth() {
        step = Step.Bluetooth
        setConnectionState(ConnectionState.Locating)
        bluetoothCheckPending = true
        locationSettingsChecker.startCheck()
    }

    /**
     * The checker is shared: the scan manager runs its own check when the workflow starts scanning,
     * and its settingsReady must not start the workflow again (that would restart the scan, forever).
     */
    private var bluetoothCheckPending = false

    private fun onLocationReady() {
        if (step != Step.Bluetooth || waitingForUser || !bluetoothCheckPending) return
        bluetoothCheckPending = false
        Timber.d("Location ready - starting Bluetooth workflow")
        pairingAndConnectionManager.startBluetoothWorkflow()
    }

    /**
     * Looks for the device's gamut service by mDNS on the network the phone is on. If it is not
     * found there, the phone joins the device's own network and looks again.
     */
    private fun discoverDevice() {
        discoveryJob?.cancel()
        setConnectionState(ConnectionState.Locating)
        discoveryJob = viewModelScope.launch {
            val result = try {
                dnsServiceDiscoveryHandler.startServiceDiscovery(GAMUT_SERVICE_TYPE, GAMUT_SERVICE_DOMAIN, GAMUT_UNIQUE_ID_ATTRIBUTE)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Service discovery failed")
                null
            }
            Timber.d("Service discovery result - $result")
            when {
                result is DiscoveryResult.ServiceLocated -> {
                    retryingAfterUserAction = false
                    addressFromDiscovery = true
                    spireDeviceStore.debugConnection = SpireDeviceConnectionInformation(
                        currentSsid(), result.gamutAddress, result.uniqueId)
                    connectRemote()
                }
                !discoveredOnPhoneNetwork && !isOnDeviceNetwork() -> {
                    discoveredOnPhoneNetwork = true
                    joinDeviceNetwork()
                }
                else -> setConnectionState(ConnectionState.TurnOn)
            }
        }
    }

    /**
     * Joins the device's own Wi-Fi network. That network has no internet, so the phone's poor
     * network test would leave it again: it is asked to be turned off first, unless bypassed.
     */
    private fun joinDeviceNetwork() {
        step = Step.DeviceNetwork
        if (!networkConnector.isWifiEnabled) {
            requestUserAction(enableWifiEvent)
            return
        }
        if (WifiSettingsHelper.isWatchdogEnabled(getApplication()) && !appSettings.isPoorNetworkTestCheckBypassed) {
            requestUserAction(poorNetworkTestEnabledEvent)
            return
        }
        setConnectionState(ConnectionState.Locating)
        networkConnector.connectToSpireDevice()
    }

    /** The device joined a Wi-Fi network: the phone joins it too and finds the device there. */
    private fun connectPhoneToDeviceWifi(credentials: DeviceWifiNetworkCredentials) {
        step = Step.PhoneToDeviceWifi
        discoveredOnPhoneNetwork = true
        val network = credentials.networkDto.networkInfo
        if (currentSsid() == network.ssid) {
            discoverDevice()
            return
        }
        if (!networkConnector.isWifiEnabled) {
            requestUserAction(enableWifiEvent)
            return
        }
        setConnectionState(ConnectionState.WifiConnecting)
        networkConnector.connect(WifiConnectionRequest(network.ssid, network.security, credentials.password))
    }

    /**
     * Binds the remote service; once bound, the manager connects to the debugConnection address.
     */
    private fun connectRemote() {
        step = Step.Remote
        setConnectionState(ConnectionState.Connecting)
        pairingAndConnectionManager.bindRemoteService()
    }

    /**
     * The remote connection is up: firmware that was downloaded for the device is sent to it,
     * a needed update is offered, and otherwise the project list opens.
     */
    private fun onRemoteConnected() {
        step = Step.Remote
        retryingAfterUserAction = false
        connectedUiStateEvent.fire()
        if (firmwareManager.state.value is FirmwareState.Downloaded) {
            firmwareTransferAndInstallEvent.fire()
            return
        }
        if (firmwareCheckRequested) return
        firmwareCheckRequested = true
        viewModelScope.launch {
            try {
                firmwareManager.ensureFirmwareMetadata()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Timber.w(e, "Firmware check failed")
                firmwareCheckRequested = false
                projectListEvent.fire()
            }
        }
    }

    // endregion

    // region state handling

    private fun handleManagerState(state: PairingAndConnectionState?) {
        Timber.d("Handling pairing and connection state - $state")
        val previous = lastManagerState
        lastManagerState = state
        when (state) {
            null, PairingAndConnectionState.Starting -> {
                // Starting follows a completed Bluetooth pairing of a registered device, or a
                // registration: the device is then reached over the network.
                if (previous != null && previous != PairingAndConnectionState.Starting && step == Step.Bluetooth) {
                    val device = spireDeviceStore.lastConnectedPairedSpireDevice
                    when {
                        // Registration was refused or left: the device can't be used yet.
                        device == null || !spireDeviceStore.isRegistered(device.uniqueId) ->
                            setConnectionState(ConnectionState.CannotConnectToSpireDevice())
                        // Paired over Bluetooth: the device is put on a Wi-Fi network first.
                        pairingAndConnectionManager.isBluetoothConnected() -> {
                            step = Step.None
                            wifiSearchEvent.fire()
                        }
                        else -> {
                            step = Step.Discovery
                            discoveredOnPhoneNetwork = false
                            continueStep()
                        }
                    }
                }
            }
            // Bluetooth: scanning (the controller's first state, and after a cancel) ...
            PairingAndConnectionState.Initializing,
            PairingAndConnectionState.Searching -> {
                // Initializing also follows straight after Discovering when pairing starts, and
                // the device stays found then.
                if (step == Step.Bluetooth && previous != PairingAndConnectionState.Discovering) {
                    setConnectionState(ConnectionState.Locating)
                }
            }
            // ... a device was found and pairing starts ...
            PairingAndConnectionState.Discovering -> {
                retryingAfterUserAction = false
                setConnectionState(ConnectionState.FoundIt)
            }
            // ... no device found, or pairing failed: it may be off ...
            PairingAndConnectionState.Disconnected -> if (step == Step.Bluetooth) setConnectionState(ConnectionState.TurnOn)
            // ... Bluetooth is off.
            PairingAndConnectionState.Unpaired -> if (step == Step.Bluetooth) requestUserAction(enableBluetoothEvent)
            // The device waits for its button to be pressed.
            PairingAndConnectionState.WaitingForDevice -> {
                setConnectionState(ConnectionState.FoundIt)
                physicalVerificationEvent.fire()
            }
            // Verification failed or the connection to the device was lost on the way.
            PairingAndConnectionState.ConnectionLost ->
                setConnectionState(ConnectionState.CannotConnectToSpireDevice())
            is PairingAndConnectionState.RegistrationNeeded -> {
                // The device registration asks for (RegistrationActivity) is the one just paired.
                spireDeviceStore.lastConnectedPairedSpireDevice = state.spireDeviceInformation
                setConnectionState(ConnectionState.FoundIt)
                registrationEvent.fire()
            }
            // The device's API is newer than this app's.
            PairingAndConnectionState.Paired -> {
                setConnectionState(ConnectionState.CannotConnectToSpireDevice())
                appUpdateNeededEvent.fire()
            }
            // The device's API is older than this app's: its firmware must be updated.
            PairingAndConnectionState.Verified -> {
                setConnectionState(ConnectionState.Connected)
                firmwareUpdateNeededEvent.fire()
            }
            // The remote connection is up.
            PairingAndConnectionState.Connecting -> {
                setConnectionState(ConnectionState.Connected)
                onRemoteConnected()
            }
            // The remote connection went down. After a firmware install the device restarts.
            PairingAndConnectionState.Error -> {
                firmwareCheckRequested = false
                val firmwareState = firmwareManager.state.value
                if (firmwareState == FirmwareState.Installing || firmwareState == FirmwareState.UpdateSucceeded) {
                    // Looked for again, to connect once it is back on the network.
                    restart()
                    setConnectionState(ConnectionState.Restarting)
                } else {
                    setConnectionState(ConnectionState.CannotConnectToSpireDevice())
                }
            }
            PairingAndConnectionState.Timeout ->
                setConnectionState(ConnectionState.CannotConnectToSpireDevice())
            // Putting the device on Wi-Fi (network chosen on the Wi-Fi search screens).
            is PairingAndConnectionState.ReadyToConnectSpireDeviceToWifi -> {
                setConnectionState(ConnectionState.WifiConnecting)
                viewModelScope.launch {
                    pairingAndConnectionManager.connectSpireDeviceToWifi(state.credentials)
                }
            }
            // Set while the device joins the network.
            PairingAndConnectionState.Cancelled -> setConnectionState(ConnectionState.WifiConnecting)
            is PairingAndConnectionState.ConnectedSpireDeviceToWifi -> {
                setConnectionState(ConnectionState.WifiConnected)
                pairingAndConnectionManager.readyToConnectPhoneToDeviceWifi(state.credentials)
            }
            is PairingAndConnectionState.FailedToConnectSpireDeviceToWifi -> {
                setConnectionState(ConnectionState.WifiRetry)
                // A password is asked for again; an open network goes back to the search. Only
                // for a join seen here, not for one left over from an earlier screen.
                if (previous == PairingAndConnectionState.Cancelled) {
                    networkCredentialsEvent.dispatch(state.credentials)
                }
            }
            is PairingAndConnectionState.ReadyToConnectPhoneToDeviceWifi ->
                connectPhoneToDeviceWifi(state.credentials)
        }
    }

    /** States of the phone joining a network (the device's own, or the one the device joined). */
    private fun handleNetworkConnectionState(state: NetworkConnectionState?) {
        if (step != Step.DeviceNetwork && step != Step.PhoneToDeviceWifi) return
        Timber.d("Handling network connection state - $state")
        when (state) {
            // Scanning for device networks
            NetworkConnectionState.Unavailable,
            NetworkConnectionState.Cancelled -> setConnectionState(ConnectionState.Locating)
            is NetworkConnectionState.NetworkScanningComplete -> {
                if (state.networks.isEmpty()) {
                    setConnectionState(ConnectionState.TurnOn)
                } else {
                    mutableViewState.value = ViewState.ScanResults(state.networks)
                }
            }
            // The scan timed out
            NetworkConnectionState.Authenticated -> setConnectionState(ConnectionState.TurnOn)
            // Wi-Fi is off
            NetworkConnectionState.Scanning -> requestUserAction(enableWifiEvent)
            is NetworkConnectionState.Connecting -> setConnectionState(
                if (step == Step.PhoneToDeviceWifi) ConnectionState.WifiConnecting else ConnectionState.Connecting)
            is NetworkConnectionState.Connected -> discoverDevice()
            is NetworkConnectionState.NeedNetworkPassword,
            is NetworkConnectionState.ErrorAuthenticating,
            is NetworkConnectionState.ConnectionError,
            NetworkConnectionState.Failed -> {
                dismissRequestedEvent.fire()
                setConnectionState(ConnectionState.CannotConnectToSpireDevice())
            }
            else -> Unit
        }
    }

    /**
     * The phone's connection to a device network: traffic to the device must go through it, so
     * the process is bound to it.
     */
    private fun handleNetworkState(state: NetworkState?) {
        if (state is NetworkState.Connected && networkBinder.boundNetwork != state.network) {
            Timber.d("Connected to device network ${state.network} - binding process")
            networkBinder.bindProcess(state.network)
        }
    }

    private fun handleFirmwareState(state: FirmwareState?) {
        if (!firmwareCheckRequested) return
        Timber.d("Handling firmware state - $state")
        when (state) {
            FirmwareState.ApiMismatch -> {
                firmwareCheckRequested = false
                firmwareUpdateNeededEvent.fire()
            }
            is FirmwareState.UpdateAvailable -> {
                firmwareCheckRequested = false
                if (state.mandatory) firmwareUpdateNeededEvent.fire() else projectListEvent.fire()
            }
            FirmwareState.UpToDate -> {
                firmwareCheckRequested = false
                projectListEvent.fire()
            }
            else -> Unit
        }
    }

    private fun subscribeToLocationEvents() {
        if (locationSubscriptions != null) return
        locationSubscriptions = CompositeDisposable().apply {
            add(locationSettingsChecker.settingsReady
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onLocationReady() })
            add(locationSettingsChecker.permissionRequests
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { requestUserAction(allowLocationEvent) })
            add(locationSettingsChecker.resolutions
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { resolution ->
                    when (resolution) {
                        is LocationResolution.ResolutionRequired -> {
                            // The screen starts the resolution; a decline comes back through
                            // onLocationServicesDeclined, and an accept resumes the screen.
                            waitingForUser = true
                            mutableViewState.value = ViewState.LocationResolutionRequired(resolution.resolvableApiException)
                        }
                        LocationResolution.ChangeUnavailable ->
                            setConnectionState(ConnectionState.CannotConnectToSpireDevice())
                    }
                })
        }
    }

    // endregion

    private fun setConnectionState(connectionState: ConnectionState) {
        val current = mutableViewState.value
        if (current is ViewState.Dismiss && current.connectionState == connectionState) return
        mutableViewState.value = ViewState.Dismiss(connectionState)
    }

    private fun isWifiSetupState(state: PairingAndConnectionState?) =
        state is PairingAndConnectionState.ReadyToConnectSpireDeviceToWifi ||
            state == PairingAndConnectionState.Cancelled ||
            state is PairingAndConnectionState.ConnectedSpireDeviceToWifi ||
            state is PairingAndConnectionState.ReadyToConnectPhoneToDeviceWifi

    @Suppress("DEPRECATION")
    private fun currentSsid(): String = wifiManager.connectionInfo?.ssid?.stripDoubleQuotes() ?: ""

    private fun isOnDeviceNetwork(): Boolean = SpireDeviceSsidMatcher.isSpireDeviceSsid(currentSsid())

    companion object {
        private const val GAMUT_SERVICE_TYPE = "_gamut._tcp"
        private const val GAMUT_SERVICE_DOMAIN = "local."
        private const val GAMUT_UNIQUE_ID_ATTRIBUTE = "ID"
    }
}
