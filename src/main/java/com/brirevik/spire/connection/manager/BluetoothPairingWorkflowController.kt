/*
 * Runs a Bluetooth pairing flow as a state machine published through the observable state.
 * startPairing checks the adapter and starts scanning, and scan results from the subscription made
 * at construction set the state to ReadyToPair with the device, or to Idle.
 * pairWithBluetoothDevice pairs and connects to that device, then repeats a readiness check,
 * parking in Connecting between attempts until retryPhysicalVerification signals. Cancellation
 * returns the state to Searching and other exceptions to Idle, in both cases after tearing down
 * the check and the connection.
 */
package com.brirevik.spire.connection.manager

import com.brirevik.spire.ble.model.BluetoothDeviceInfo
import com.brirevik.spire.ble.scan.BluetoothScanManager
import com.brirevik.spire.ble.scan.BluetoothScanResult
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.extensions.safeOffer
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import timber.log.Timber

class BluetoothPairingWorkflowController(
        private val bluetoothPairingConnection: SpireDeviceConnection,
        private val bluetoothScanManager: BluetoothScanManager) {

    /**
     * Holds the current readiness check so cancelPairingJob can reach it from outside the pairing
     * coroutine; it is assigned only inside the retry loop.
     */
    private var pairingJob: Job? = null
    private val disposables = CompositeDisposable()

    private val mutableState = BehaviorValue<PairingState>(PairingState.Searching)
    val state: ReadableValue<PairingState> = mutableState

    /**
     * Capacity one lets a single retry signal wait even if it is sent before the loop reaches
     * receive.
     */
    private val retryChannel = Channel<Unit>(1)

    init {
        // The subscription lasts for the controller's lifetime, so every scan result overwrites
        // the current state whatever the workflow is doing.
        disposables.add(bluetoothScanManager.scanResults
                .subscribe {
                    Timber.d("Bluetooth scan result - $it")

                    when (it) {
                        is BluetoothScanResult.SpireDeviceFound -> setSelectedDevice(it.deviceInfo)
                        BluetoothScanResult.NotFound -> setIdleState()
                    }.exhaustive
                }
        )
    }

    private suspend fun abortPairing() {
        // NonCancellable lets this cleanup finish when it is called from the catch of an already
        // cancelled coroutine, and cancelAndJoin waits for the check to end before disconnecting.
        withContext(NonCancellable) {
            pairingJob?.cancelAndJoin()
            pairingJob = null
            bluetoothPairingConnection.disconnect()
        }
    }

    /**
     * Cancels only the current readiness check: pairWithBluetoothDevice counts it as not verified
     * and waits for a retry instead of ending.
     */
    fun cancelPairingJob() {
        pairingJob?.cancel()
        pairingJob = null
    }

    fun resumeFromUnsupported() {
        if (state.value is PairingState.Unsupported) {
            mutableState.value = PairingState.Searching
            bluetoothScanManager.stopScanning()
        }
    }

    private suspend fun completePairingProcess() {
        val pairingInfo = bluetoothPairingConnection.getPairingInfo()
        // Null pairing info is logged and leaves the state at Idle instead of the paired state.
        if (pairingInfo == null) {
            zerror("Pairing information was null during completion of pairing process")
            setIdleState()
            return
        }

        mutableState.value = PairingState.PhysicallyVerifiedAndPaired(pairingInfo)
    }

    private suspend fun requestPhysicalVerification(): Boolean {
        mutableState.value = PairingState.Timeout
        return bluetoothPairingConnection.isDeviceReady()
    }

    /**
     * With the state Searching this is false whatever isPairable returns.
     */
    fun canStartPairing(): Boolean = !isCurrentStatePairable() && mutableState.value !is PairingState.Searching

    fun isConnected(): Boolean = bluetoothPairingConnection.isConnected()

    fun isCurrentStatePairable(): Boolean = mutableState.value.isPairable()

    /**
     * Expects the state to be ReadyToPair. supervisorScope keeps a failed or cancelled async check
     * from cancelling this coroutine, so the failure surfaces at await instead.
     */
    suspend fun pairWithBluetoothDevice(): Boolean = supervisorScope {
        try {
            val readyState = state.value as? PairingState.ReadyToPair
            if (readyState == null) {
                zerror("Bluetooth pairing attempted without a valid device to connect to")
                return@supervisorScope false
            }

            if (!bluetoothPairingConnection.pairDevice(readyState.bluetoothDeviceInfo)) {
                zerror("Bluetooth pairing failed")
                setIdleState()
                return@supervisorScope false
            }

            // Three outcomes: true skips the loop, false enters it, and null disconnects and ends
            // at Idle.
            val isVerified = bluetoothPairingConnection.connect()
            if (isVerified == null) {
                zerror("Could not determine physical verification state")
                bluetoothPairingConnection.disconnect()
                setIdleState()
                return@supervisorScope false
            }

            var physicallyVerified = isVerified == true
            // On each pass, a false result sets Connecting and suspends on the channel until a
            // retry is sent, so this can wait without limit.
            while (!physicallyVerified) {
                val physicallyVerifiedDeferred = async { requestPhysicalVerification() }
                pairingJob = physicallyVerifiedDeferred
                physicallyVerified = try {
                    physicallyVerifiedDeferred.await()
                } catch (e: CancellationException) {
                    // A cancelled verification request counts as not verified
                    false
                }
                if (!physicallyVerified) {
                    mutableState.value = PairingState.Connecting
                    retryChannel.receive()
                }
            }

            completePairingProcess()
            true
        } catch (e: CancellationException) {
            abortPairing()
            mutableState.value = PairingState.Searching
            false
        } catch (e: Exception) {
            abortPairing()
            Timber.e(e, "Bluetooth pairing workflow encountered an error")

            setIdleState()
            false
        }
    }

    fun retryPhysicalVerification() {
        // A retry is accepted only while the loop is parked in Connecting.
        if (mutableState.value !is PairingState.Connecting) {
            zerror("Physical verification retry attempted when it hasn't failed yet")
            return
        }

        retryChannel.safeOffer(Unit)
    }

    fun startPairing() {
        // The order of the checks sets the result: no adapter gives Idle, and a disabled adapter
        // gives Disconnected. Only when both pass does scanning start, and the state is set first,
        // so a result delivered during startScanning overwrites it.
        if (!bluetoothScanManager.isBluetoothAvailable()) {
            Timber.w("Bluetooth not supported on device")
            setIdleState()
            return
        }

        if (!bluetoothScanManager.isBluetoothEnabled()) {
            mutableState.value = PairingState.Disconnected
            return
        }

        mutableState.value = PairingState.Unsupported
        bluetoothScanManager.startScanning()
    }

    private fun setSelectedDevice(deviceInfo: BluetoothDeviceInfo) { mutableState.value = PairingState.ReadyToPair(deviceInfo) }

    private fun setIdleState() { mutableState.value = PairingState.Idle }
}
