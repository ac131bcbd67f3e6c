/*
 * Connects the phone to the internet and then registers the delegate's device, publishing progress
 * as one LiveData of RegistrationControllerState. connectWifi (a chosen network) or onScanTimeout
 * (the general process) starts InternetConnectionProcessManager and adds its state as a source of
 * a MediatorLiveData. A Connected state hands over to registerDevice, which adds
 * RegistrationManager's state as the next source and retries failures on a timer. A delegate must
 * be set before the connection succeeds. reset detaches both sources and cancels both managers,
 * and shouldResume lets a later resumeIfPending restart the flow.
 */
package com.brirevik.spire.registration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.extensions.LambdaObserver
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.manager.BluetoothPairingWorkflowController
import com.brirevik.spire.dialog.listener.DismissListener
import com.brirevik.spire.network.connection.InternetConnectionProcessManager
import com.brirevik.spire.network.connection.WifiScanner
import com.brirevik.spire.network.data.WifiConnectionRequest
import com.brirevik.spire.network.viewmodel.WifiPermissionListener
import com.brirevik.spire.o.cache.RegistrationManager
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.devices.SpireDeviceStore
import timber.log.Timber
import java.lang.ref.WeakReference

class RegistrationController constructor(
        private val internetConnectionProcessManager: InternetConnectionProcessManager,
        private val registrationManager: RegistrationManager,
        private val spireDevicesRepository: SpireDeviceStore,
        private val analyticsManager: AnalyticsManager,
        private val bluetoothPairingWorkflowController: BluetoothPairingWorkflowController
) : WifiPermissionListener, DismissListener {

    /**
     * Public state seen by observers: Idle before anything starts, then wrapped states from
     * whichever manager is currently being observed.
     */
    sealed class RegistrationControllerState {

        object IdleState : RegistrationControllerState()

        /**
         * Equality and hash follow the wrapped state, so two wrappers of the same manager state
         * compare equal.
         */
        class RegistrationState(val state: RegistrationManager.State) : RegistrationControllerState() {

            override fun toString(): String {
                return "RegistrationState(state=$state)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                return other is RegistrationState
                        && this.state == other.state
            }

            override fun hashCode(): Int {
                return state.hashCode()
            }
        }

        /**
         * Same value equality as RegistrationState, but for connection-process states.
         */
        class InternetConnectionState(val state: InternetConnectionProcessManager.State) : RegistrationControllerState() {

            override fun toString(): String {
                return "InternetConnectionProcessState(state=$state)"
            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                return other is InternetConnectionState
                        && this.state == other.state
            }

            override fun hashCode(): Int {
                return state.hashCode()
            }
        }

        /**
         * True only for a RegistrationState wrapping Succeeded; Idle and connection states give
         * false.
         */
        fun isRegistered() = (this as? RegistrationState)?.state == RegistrationManager.State.Succeeded
        /**
         * Idle or registration states count as idle; a connection state counts as busy only while
         * connecting, waiting for a password or dealing with location services.
         */
        fun isConnectionIdle() = (this !is InternetConnectionState) || !(this.state is InternetConnectionProcessManager.State.Connecting
                    || this.state is InternetConnectionProcessManager.State.NeedNetworkPassword
                    || this.state is InternetConnectionProcessManager.State.LocationServicesNeeded
                    || this.state is InternetConnectionProcessManager.State.LocationServicesChecking)
    }

    /**
     * Held weakly; when it is unset or cleared, registration, analytics and saving the device each
     * stop and report through zerror.
     */
    private var delegate: WeakReference<RegistrationDelegate>? = null

    private var state: LiveData<RegistrationControllerState>

    /**
     * Retries allowed after a registration failure; set back to 3 each time the connection reaches
     * Connected.
     */
    private var retriesLeft = 3

    /**
     * Set by resetForResume when work was in progress, read by resumeIfPending, and cleared by
     * every explicit start.
     */
    private var shouldResume = false

    /**
     * Starts as Idle, so observers get a value before any source is added.
     */
    private val mutableState = MediatorLiveData<RegistrationControllerState>().apply {
        value = RegistrationControllerState.IdleState
    }

    init {
        state = mutableState
    }
    
    /**
     * Resets the controller on dismissal, unless an internet connection attempt is still in progress.
     */
    override fun onDismiss() {
        // A null value also resets, because only an explicit false (a busy connection state) skips
        // it.
        if (state.value?.isConnectionIdle() != false) {
            reset()
        }
    }

    fun connectWifi(wifiConnectionRequest: WifiConnectionRequest) {
        shouldResume = false
        // Stops any running process first, so the wifi-only attempt starts from a clean manager.
        internetConnectionProcessManager.stopConnectionProcess()
        observeInternetConnection(wifiConnectionRequest = wifiConnectionRequest)
    }

    fun onScanTimeout() {
        Timber.d("Connecting to internet if necessary and registering")
        shouldResume = false
        // Detaches any earlier sources before the general connection process is started and
        // observed again.
        reset()
        validateInternetConnection()
    }

    fun getState(): LiveData<RegistrationControllerState> =  state

    fun clearResumeFlag() {
        shouldResume = false
    }

    /**
     * Indicates that we should be resumed from this state when we come back
     */
    fun resetForResume() {
        // Any non-Idle state, including a finished registration, marks the flow to be restarted by
        // resumeIfPending.
        shouldResume = (state.value != RegistrationControllerState.IdleState)
        reset()
    }

    fun reset() {
        Timber.d("Resetting registration controller")
        mutableState.removeSource(registrationManager.state)
        mutableState.removeSource(internetConnectionProcessManager.state)
        // A Succeeded registration is kept visible; any other state goes back to Idle.
        if (state.value?.isRegistered() != true) {
            mutableState.value = RegistrationControllerState.IdleState
        }
        registrationManager.cancel()
        internetConnectionProcessManager.stopConnectionProcess()
    }

    fun resumeIfPending() {
        if (shouldResume) {
            // Restarts through the general connection path, not through the wifi-only one.
            onScanTimeout()
        } else {
            Timber.d("Not resuming internet connection process.")
        }
    }

    private fun observeInternetConnection(wifiConnectionRequest: WifiConnectionRequest) {
        internetConnectionProcessManager.startWifiOnlyConnection(wifiConnectionRequest)
        try {
            // MediatorLiveData throws if this source is still attached with another observer; the
            // exception is reported through zerror instead of crashing.
            mutableState.addSource(internetConnectionProcessManager.state, LambdaObserver {
                handleInternetConnectionState(it)
            })
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        }
    }

    /**
     * Permission changes are treated as a request to join the scanned network.
     */
    override fun onPermissionStatusChanged(networkScanResult: WifiScanner.NetworkScanResult) {
        connectWifi(networkScanResult.toConnectionRequest())
    }

    private fun handleInternetConnectionState(connectionState: InternetConnectionProcessManager.State?) {
        Timber.d("RegistrationController: handleInternetConnectionProcessState $connectionState")
        if (connectionState == null) {
            return
        }
        // When the manager reports isActive(), its source is detached, so later emissions are not
        // handled; a Connected state still goes on to register below.
        if (connectionState.isActive()) {
            mutableState.removeSource(internetConnectionProcessManager.state)
        }

        if (connectionState is InternetConnectionProcessManager.State.Connected) {
            // A fresh connection gives registration its full 3 retries again.
            retriesLeft = 3
            registerDevice()
        } else {
            mutableState.value = RegistrationControllerState.InternetConnectionState(connectionState)
        }
    }

    private fun validateInternetConnection() {
        Timber.d("RegistrationController: validateInternetConnection()")
        // Unlike connectWifi, the running process is not stopped first; onScanTimeout does that
        // through reset.
        internetConnectionProcessManager.startConnectionProcess()
        try {
            mutableState.addSource(internetConnectionProcessManager.state, LambdaObserver {
                handleInternetConnectionState(it)
            })
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        }
    }

    private fun registerDevice() {
        // Without a delegate there is no device to register, so nothing is started and the state
        // stays as it was.
        val registrationDelegate = delegate?.get() ?: run {
            zerror("Can't register without a delegate")
            return
        }
        // The manager's LiveData gets its new states posted to the main thread, so when a retry adds
        // the source again it still holds the last attempt's Failed: that one is not counted again.
        var stale = registrationManager.state.value as? RegistrationManager.State.Failed
        // Registration starts before observing, so the first value the new observer sees may be
        // the previous attempt's state.
        registrationManager.register(registrationDelegate.spireDevice)
        try {
            mutableState.addSource(registrationManager.state, LambdaObserver {
                if (stale != null && it === stale) {
                    stale = null
                    return@LambdaObserver
                }
                stale = null
                handleRegistrationState(registrationState = it)
            })
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        }
    }

    /**
     * Failed with retries left schedules another attempt and returns without publishing; otherwise
     * every non-null state is published wrapped.
     */
    private fun handleRegistrationState(registrationState: RegistrationManager.State?) {
        if (registrationState == null) { return }
        if (registrationState is RegistrationManager.State.Failed) {
            // With retriesLeft at 3 there are up to four attempts: three failures decrement it to
            // 0 and the fourth Failed is published.
            if (retriesLeft > 0) {
                retriesLeft--
                Timber.w("Register failed - retrying after 3 MS - retries left = $retriesLeft")
                // After 1000 ms the old source is detached and the manager cancelled before
                // registerDevice re-adds it, which avoids the duplicate-source exception.
                CountdownTimer(1000L, onFinish = {
                    Timber.d("Retrying register")
                    mutableState.removeSource(registrationManager.state)
                    registrationManager.cancel()
                    registerDevice()
                }).start()
                return
            } else {
                Timber.e("Register failed after $retriesLeft retries")
            }
        }
        // Any end state (Succeeded, or Failed with no retries left) stops observation.
        if (registrationState != RegistrationManager.State.Registering) {
            mutableState.removeSource(registrationManager.state)
        }
        if (registrationState == RegistrationManager.State.Succeeded) {
            // Analytics and saving run before Succeeded is published, so observers see the device
            // already stored.
            logRegistrationAnalytics()
            rememberRegisteredDevice()
        }
        mutableState.value = RegistrationControllerState.RegistrationState(registrationState)
    }


    private fun logRegistrationAnalytics() {
        val registrationDelegate = delegate?.get() ?: run {
            zerror("Cannot log registration to analytics without a delegate")
            return
        }
        val info = registrationDelegate.deviceInformation ?: run {
            zerror("Cannot log to analytics without device info")
            return
        }
        // This when has no else branch, so a new MachineVersion subtype must be mapped here before
        // the code compiles.
        val machineVersionStringKey = when (info.machineType) {
            is MachineVersion.Gamut -> "gamut"
            is MachineVersion.Tonos -> "tonos"
            is MachineVersion.Ion -> "ion"
        }
        // Records which pairing workflow the device ended up being registered through
        val connectionMethod = when (bluetoothPairingWorkflowController.isConnected()) {
            true -> "bluetooth"
            false -> "wifi"
        }

        val events = listOf(
                "Type" to machineVersionStringKey,
                "Hardware serial number" to registrationDelegate.spireDevice.serialNumber,
                "Pairing workflow" to connectionMethod
        )
        // The three pairs become the event's properties in this order.
        analyticsManager.trackEvent(AnalyticsEvent("Spire device registered", events))
    }


    private fun rememberRegisteredDevice() {
        val registrationDelegate = delegate?.get() ?: run {
            zerror("Can't remember a registered Spire Device without a delegate")
            return
        }
        val info = registrationDelegate.deviceInformation ?: run {
            zerror("Can't remember a registered Spire Device without a device info")
            return
        }
        // Hands the delegate's device information to SpireDeviceStore after a successful
        // registration.
        spireDevicesRepository.registerSpireDevice(spireDeviceInformation = info)
    }

    fun setDelegate(delegate: WeakReference<RegistrationDelegate>?) {
        this.delegate = delegate
    }

}
