/*
 * Merges four event streams into one LiveData of PairingAndConnectionState that screens observe:
 * remote service binding, remote connection state, registration state and Bluetooth pairing
 * states. Each source callback maps its event onto a state. Some callbacks first send a command
 * through RemoteRequests, and the command's callback then sets the next state. Public methods let
 * the UI start Bluetooth pairing, bind the remote service, collect Wi-Fi credentials and put the
 * device on Wi-Fi. The callbacks and methods share mutable fields, so setNetworkInfo must run
 * before setWifiPassword, connectToWifi or connectSpireDeviceToWifi can use the credentials.
 */
package com.brirevik.spire.connection.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.ble.model.PairingInformation
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials
import com.brirevik.spire.network.data.WifiNetworkDto
import com.brirevik.spire.o.cache.RegistrationManager
import com.brirevik.spire.remote.ApiMismatchType
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.RemoteTaskError
import com.brirevik.spire.remote.SpireRemoteConnectionHandler
import com.brirevik.spire.remote.SpireRemoteServiceManager
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import com.brirevik.spire.remote.firmware.completeVerification
import com.brirevik.spire.remote.firmware.sendIsPhysicalVerificationNeededCommand
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Acts as a RemoteEventListener and is handed to spireSubscriptionHandler as an observer during
 * init. Registration state and the subscription handler are used only in init, so they are not
 * kept as fields.
 */
class PairingAndConnectionManager(
        private val spireRemoteServiceManager: SpireRemoteServiceManager,
        private val configRepository: AppSettings,
        private val spireDevicesRepository: SpireDeviceStore,
        registrationState: LiveData<RegistrationManager.State?>,
        spireSubscriptionHandler: SpireSubscriptionHandler,
        private val spireRemoteConnectionModel: ConnectionStatus,
        private val spireRemoteConnectionHandler: SpireRemoteConnectionHandler,
        private val commandClient: RemoteRequests,
        private val analyticsManager: AnalyticsManager,
        private val bluetoothPairingWorkflowController: BluetoothPairingWorkflowController,
        private val bluetoothPairingConnection: SpireDeviceConnection
) : RemoteEventListener {

    /**
     * Built in two steps: setNetworkInfo stores the network with a null password, and
     * setWifiPassword replaces it with the same network plus the password. Calling setNetworkInfo
     * again drops any password already set.
     */
    private var networkInfo: DeviceWifiNetworkCredentials? = null
    /**
     * Holds the last registration value that was handled, so a repeated emission of the same value
     * returns early.
     */
    private var lastRegistrationState: RegistrationManager.State? = null
    /**
     * Holds the last Bluetooth pairing state that was handled; handleBluetoothEvent compares
     * against it to skip repeats.
     */
    private var lastBluetoothEvent: PairingState? = null
    /**
     * Holds the coroutine launched by startBluetoothPairing. It is null when no pairing coroutine
     * was started or after cancelPairing clears it.
     */
    private var pairingJob: Job? = null
    /**
     * A MediatorLiveData observes its sources only while it has active observers, so none of the
     * callbacks below run until something observes state.
     */
    private val stateMutable = MediatorLiveData<PairingAndConnectionState>()
    val state: LiveData<PairingAndConnectionState> = stateMutable

    init {
        // A Bound service triggers a connection attempt in onServiceStateChanged. Unbound is only
        // logged.
        stateMutable.addSource(spireRemoteServiceManager.bindingState) { newBindingState ->
            onServiceStateChanged(newBindingState)
        }

        stateMutable.addSource(spireRemoteConnectionModel.connectionState) { connectionState ->
            handleRemoteConnectionState(connectionState)
        }

        stateMutable.addSource(registrationState) { registrationState ->
            onRegistrationStateChanged(registrationState)
        }

        // fromPublisher subscribes to the controller's Rx flowable only while the LiveData is
        // active, turning each emitted PairingState into a LiveData value.
        val bluetoothEvents = LiveDataReactiveStreams.fromPublisher(bluetoothPairingWorkflowController.state.flowable)
        stateMutable.addSource(bluetoothEvents) { bluetoothEvent ->
            handleBluetoothEvent(bluetoothEvent)
        }

        // After this registration, remote events reach onDisconnected through the subscription
        // handler.
        spireSubscriptionHandler.addObserver(this)
    }

    fun resetToIdle() {
        // Starting is the state the flow falls back to on misuse or after registration finishes.
        stateMutable.setValue(PairingAndConnectionState.Starting)
    }

    fun startBluetoothWorkflow() {
        Timber.d("Starting bluetooth pairing workflow..")
        bluetoothPairingWorkflowController.startPairing()
    }

    fun bindRemoteService() {
        spireRemoteServiceManager.bindService()
    }

    /**
     * Clearing pairingJob after cancel means a later call has nothing left to cancel. The
     * controller's own verification job is cancelled right after Initializing is passed on.
     */
    fun cancelPairing() {
        pairingJob?.cancel()
        pairingJob = null
        stateMutable.setValue(PairingAndConnectionState.Initializing)
        bluetoothPairingWorkflowController.cancelPairingJob()
    }

    /**
     * The branch depends on the Boolean returned by isConnected. On true the controller resumes
     * from Unsupported instead of reporting ConnectionLost.
     */
    fun stopPairingWorkflow() {
        if (bluetoothPairingWorkflowController.isConnected()) {
            bluetoothPairingWorkflowController.resumeFromUnsupported()
        } else {
            stateMutable.setValue(PairingAndConnectionState.ConnectionLost)
        }
    }

    /**
     * True while the controller's pairing state is pairable.
     */
    fun isPairingActive(): Boolean = bluetoothPairingWorkflowController.isCurrentStatePairable()

    /** True while the Bluetooth link to the paired device is up (it can then be put on Wi-Fi). */
    fun isBluetoothConnected(): Boolean = bluetoothPairingConnection.isConnected()

    fun connectToWifi() {
        // The password is optional here. For example, setNetworkInfo(dto) followed by
        // connectToWifi() emits ReadyToConnectSpireDeviceToWifi with a null password.
        networkInfo?.let {
            stateMutable.setValue(PairingAndConnectionState.ReadyToConnectSpireDeviceToWifi(it))
        } ?: run {
            zerror("Need to set network info first before attempting connection")
            resetToIdle()
        }
    }

    suspend fun connectSpireDeviceToWifi(info: DeviceWifiNetworkCredentials) {
        // Joining a network needs the Bluetooth link, so without it the state goes back to
        // Starting and nothing is sent.
        if (!bluetoothPairingConnection.isConnected()) {
            zerror("Need a bluetooth connection to connect Spire device to WiFi")
            resetToIdle()
            return
        }

        // Cancelled is the visible state while joinNetwork suspends. It is then replaced by the
        // connected or failed state for the same credentials.
        stateMutable.setValue(PairingAndConnectionState.Cancelled)
        val result = bluetoothPairingConnection.joinNetwork(info)
        val nextState = if (result) {
            PairingAndConnectionState.ConnectedSpireDeviceToWifi(info)
        } else {
            PairingAndConnectionState.FailedToConnectSpireDeviceToWifi(info)
        }
        stateMutable.setValue(nextState)
    }

    /**
     * On true from isConnected, physical verification is retried over Bluetooth.
     * Otherwise the remote handshake is retried with the setup handshake.
     */
    fun retryPairing() {
        if (bluetoothPairingWorkflowController.isConnected()) {
            bluetoothPairingWorkflowController.retryPhysicalVerification()
        } else {
            retryHandshake(true)
        }
    }

    fun setNetworkInfo(networkDto: WifiNetworkDto) {
        // Any earlier password is discarded because the credentials are rebuilt with null.
        this.networkInfo = DeviceWifiNetworkCredentials(networkDto, null)
    }

    fun setWifiPassword(password: String) {
        // Keeps the stored network and attaches the password. If no network was set, networkInfo
        // stays null.
        networkInfo?.networkDto?.let {
            this.networkInfo = DeviceWifiNetworkCredentials(it, password)
        } ?: zerror("Need to set network info first before setting password")
    }

    suspend fun setDeviceToApMode() {
        // The outcome depends only on isAuthenticated() on the Bluetooth connection, checked
        // through checkCondition with the given message.
        checkCondition(bluetoothPairingConnection.isAuthenticated(),"Could not set device to AP mode")
    }

    /**
     * Only publishes the credentials in a new state; the phone itself is not connected here.
     */
    fun readyToConnectPhoneToDeviceWifi(credentials: DeviceWifiNetworkCredentials) {
        stateMutable.setValue(PairingAndConnectionState.ReadyToConnectPhoneToDeviceWifi(credentials))
    }

    /**
     * Physical verification is completed with the appInstanceId token. An error gives
     * ConnectionLost, an unregistered device goes to registration, and anything else retries the
     * normal handshake.
     */
    override fun onDisconnected() {
        // appInstanceId serves as the token for the verification command. The same id is sent by
        // checkDeviceRegistration.
        val completionToken = configRepository.appInstanceId
        commandClient.completeVerification(completionToken) { _, error ->
            when {
                error != null -> {
                    Timber.w("Failed to complete physical verification")
                    stateMutable.setValue(PairingAndConnectionState.ConnectionLost)
                }
                isDeviceUnregistered() -> {
                    handleDeviceInformation(spireRemoteConnectionHandler.getDeviceInformationOrNull())
                }
                else -> retryHandshake(false)
            }
        }
    }

    /**
     * The flag chooses the setup handshake: retryPairing passes true, while the registration and
     * verification paths pass false.
     */
    private fun retryHandshake(isSetupHandshake: Boolean) {
        Timber.d("Retrying handshake. Using setup handshake: $isSetupHandshake")
        spireRemoteConnectionHandler.retryHandshake(isSetupHandshake)
    }

    fun onRegistrationStateChanged(registrationState: RegistrationManager.State?) {
        // The registration and Bluetooth streams give their last value again each time this state
        // is observed anew (another screen): a result already handled is not acted on twice.
        if (registrationState == lastRegistrationState) return
        lastRegistrationState = registrationState
        // Only a finished registration acts, whether it succeeded or failed. Both reset to
        // Starting, then retry the normal handshake unless the remote connection reports
        // disconnected.
        when (registrationState) {
            RegistrationManager.State.Succeeded,
            is RegistrationManager.State.Failed -> {
                stateMutable.setValue(PairingAndConnectionState.Starting)
                if (spireRemoteConnectionModel.isDisconnected()) {
                    return
                }
                retryHandshake(false)
            }
            else -> Unit
        }
    }

    /**
     * On Bound, an existing remote connection is left alone. Otherwise the handler connects to the
     * address from debugConnection, using the setup handshake when isConnectionSetupNeeded says
     * so.
     */
    fun onServiceStateChanged(state: SpireRemoteServiceManager.SpireRemoteServiceBindingState) {
        if (state == SpireRemoteServiceManager.SpireRemoteServiceBindingState.Bound) {
            Timber.d("SpireRemoteService is bound")
            if (spireRemoteConnectionModel.isConnected()) {
                return
            }
            spireDevicesRepository.debugConnection?.let {
                val address = it.gamutAddress
                Timber.d("Connecting SpireRemote with IP $address")
                // For example, a registered device whose last state was Disconnected with a
                // Timeout error still connects with the setup handshake.
                val useSetupHandshake = isConnectionSetupNeeded()
                spireRemoteConnectionHandler.connect(address, useSetupHandshake)
            } ?: zerror("Unable to get connected Spire device after binding service")
        } else if (state == SpireRemoteServiceManager.SpireRemoteServiceBindingState.Unbound) {
            Timber.d("SpireRemoteService has been disconnected")
        }
    }

    private fun isConnectionSetupNeeded(): Boolean {
        // Setup handshake is needed when the device is not registered or when it was
        // disconnected by a timeout.
        val state = spireRemoteConnectionModel.connectionState.value
        // Reads the current value of the connection LiveData directly. A null value or a
        // Disconnected state with another error counts as no timeout.
        val isDisconnectedFromTimeout = state is ConnectionState.Disconnected &&
                state.error == RemoteTaskError.Timeout

        return isDeviceUnregistered() || isDisconnectedFromTimeout
    }

    private fun isDeviceUnregistered(): Boolean {
        // A missing debugConnection yields false, so the device is treated as registered and no
        // setup handshake or registration is started.
        return spireDevicesRepository.debugConnection?.let {
            val deviceId = it.uniqueID
            !spireDevicesRepository.isRegistered(deviceId)
        } ?: run {
            zerror("Unable to get connected Spire device to check for registration")
            false
        }
    }

    /**
     * Branch order matters. The first branch is checked before all others, so a usable connection
     * to an unregistered device goes straight to RegistrationNeeded, even when it is Connected. A
     * null state matches no branch and leaves the state unchanged.
     */
    private fun handleRemoteConnectionState(connectionState: ConnectionState?) {
        Timber.d("handling spire remote connection state - $connectionState")

        when {
            connectionState != null && connectionState.isUsable() && isDeviceUnregistered() -> {
                handleDeviceInformation(spireRemoteConnectionHandler.getDeviceInformationOrNull())
            }
            connectionState == ConnectionState.Unknown -> {
                stateMutable.setValue(PairingAndConnectionState.Connecting)
                analyticsManager.trackEvent(AnalyticsEvent("Hardware connected"))
                analyticsManager.logMessage("Hardware connected")
            }
            connectionState is ConnectionState.LimitedByApiMismatch -> {
                // Two mismatch kinds set two different states here: ServerTooOld gives Verified
                // and ClientTooOld gives Paired.
                when (connectionState.apiMismatchType) {
                    ApiMismatchType.ServerTooOld -> {
                        stateMutable.setValue(PairingAndConnectionState.Verified)
                    }
                    ApiMismatchType.ClientTooOld -> {
                        stateMutable.setValue(PairingAndConnectionState.Paired)
                    }
                }
            }
            connectionState == ConnectionState.Connected -> {
                checkDeviceRegistration()
            }
            connectionState is ConnectionState.Disconnected -> {
                stateMutable.setValue(PairingAndConnectionState.Error)
            }
        }
    }

    private fun checkDeviceRegistration() {
        // The callback results are checked in order: an error gives ConnectionLost, a needed
        // verification gives WaitingForDevice, a registered device retries the normal handshake,
        // and an unregistered one goes to registration.
        commandClient.sendIsPhysicalVerificationNeededCommand(configRepository.appInstanceId) { verificationNeeded, error ->

                    when {
                        error != null -> {
                            stateMutable.setValue(PairingAndConnectionState.ConnectionLost)
                        }

                        verificationNeeded == true -> {
                            stateMutable.setValue(PairingAndConnectionState.WaitingForDevice)
                        }

                        // Reached only when verificationNeeded is false or null and there is no
                        // error.
                        !isDeviceUnregistered() -> {
                            // This is not valid - we should not have a state that has registered
                            // device with no need for physical verification.
                            zerror("In ConnectionSetupNeeded state when device is registered and physical verification not needed")
                            retryHandshake(false)
                        }

                        else -> handleDeviceInformation(spireRemoteConnectionHandler.getDeviceInformationOrNull())
                    }
                }
    }

    /**
     * Null information cannot start registration, so the state is reset to Initializing instead.
     */
    private fun handleDeviceInformation(deviceInformation: SpireDeviceInformation?) {
        deviceInformation?.let {
            stateMutable.setValue(PairingAndConnectionState.RegistrationNeeded(it))
        } ?: run {
            zerror("Registration is needed, but we don't have a valid SpireDeviceInformation. Restarting the pairing process.")
            stateMutable.setValue(PairingAndConnectionState.Initializing)
        }
    }

    /**
     * cancelPairing runs first: it cancels and clears any earlier job and sets Initializing, so at
     * most one pairing coroutine is tracked.
     */
    private fun startBluetoothPairing() {
        cancelPairing()
        // GlobalScope ties the coroutine to no lifecycle. Only cancelPairing, or completion of
        // pairWithBluetoothDevice, ends it.
        pairingJob = GlobalScope.launch {
            bluetoothPairingWorkflowController.pairWithBluetoothDevice()
        }
    }

    private fun handleBluetoothPairingResult(result: PairingInformation) {
        Timber.d("Completed BT pairing")
        // The mapped information feeds both the registration check and, when needed, the
        // RegistrationNeeded state.
        val deviceInfo = DeviceInformationMapper.toDeviceInformation(result)
        // An already registered device skips registration and returns the flow to Starting.
        if (!spireDevicesRepository.isRegistered(deviceInfo.uniqueId)) {
            this.handleDeviceInformation(deviceInfo)
        } else {
            stateMutable.setValue(PairingAndConnectionState.Starting)
        }
    }

    private fun handleBluetoothEvent(event: PairingState) {
        // A repeated state is ignored, just as in onRegistrationStateChanged.
        if (event == lastBluetoothEvent) return
        lastBluetoothEvent = event
        // Every PairingState is mapped to one PairingAndConnectionState. Only ReadyToPair and
        // PhysicallyVerifiedAndPaired do more than set a value.
        when (event) {
            PairingState.Idle ->
                stateMutable.setValue(PairingAndConnectionState.Disconnected)
            PairingState.Timeout ->
                stateMutable.setValue(PairingAndConnectionState.WaitingForDevice)
            PairingState.Connecting ->
                stateMutable.setValue(PairingAndConnectionState.ConnectionLost)
            PairingState.Disconnected ->
                stateMutable.setValue(PairingAndConnectionState.Unpaired)
            PairingState.Unsupported ->
                stateMutable.setValue(PairingAndConnectionState.Searching)
            is PairingState.ReadyToPair -> {
                stateMutable.setValue(PairingAndConnectionState.Discovering)
                // startBluetoothPairing calls cancelPairing, so the Discovering value just set is
                // immediately followed by Initializing.
                startBluetoothPairing()
            }
            PairingState.Searching ->
                stateMutable.setValue(PairingAndConnectionState.Initializing)
            is PairingState.PhysicallyVerifiedAndPaired -> {
                // Registration is decided from the pairing result alone, without the remote
                // connection.
                handleBluetoothPairingResult(event.pairingInfo)
            }
        }
    }
}
