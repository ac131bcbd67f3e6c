/*
 * Runs a Bluetooth LE scan once location permission and services are ready, keeps the strongest
 * device seen, and publishes one result on scanResults before stopping. startScanning checks
 * support and the enabled state, subscribes to the location checker, and starts its check.
 * settingsReady then calls startScan, while a permission request or resolution stops everything.
 * Once a device appears, a 2 s timer ends the scan with SpireDeviceFound; otherwise a 10 s timeout
 * ends it with NotFound. The timers and the scanner callback share strongestResult, and the timers
 * run on the main thread.
 */
package com.brirevik.spire.ble.scan

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import com.brirevik.spire.ble.model.BluetoothDeviceInfo
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * This class is responsible for running a Bluetooth device scan and returning correct states to its subscribers.
 */
class BluetoothScanManager(
        context: Context,
        private val bluetoothScanner: DeviceScanner,
        private val locationPermissionAndServicesManager: LocationSettingsChecker) {

    companion object {
        /**
         * Used in log messages. The timers delay by these same amounts, written as literals.
         */
        private const val SCAN_PERIOD: Int = 10000
        private const val NEXT_RESULT_DELAY: Int = 2000
    }

    private var scanTimeoutJob: Job? = null
    private var waitForNextResultJob: Job? = null
    private var permissionSubscriptions: CompositeDisposable? = null
    private var scanSubscription: Disposable? = null
    /**
     * Null means nothing has been found yet. It also acts as the "not scanning" guard in
     * startScan, and stopScanning resets it.
     */
    var strongestResult: BluetoothDeviceInfo? = null

    private val unsupportedSubject = PublishProcessor.create<Unit>()
    private val bluetoothDisabledSubject = PublishProcessor.create<Unit>()
    private val scanResultSubject = PublishProcessor.create<BluetoothScanResult>()
    /**
     * A PublishProcessor, so subscribers receive only results published after they subscribe.
     */
    val scanResults: Flowable<BluetoothScanResult> = scanResultSubject

    /**
     * Null on hardware without Bluetooth, which makes isBluetoothAvailable false.
     */
    private var bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    private var hasBluetoothLe: kotlin.Boolean = context.packageManager.hasSystemFeature(
            PackageManager.FEATURE_BLUETOOTH_LE)

    private fun startScan() {
        Timber.d("Start Bluetooth scan")
        // A non-null strongestResult means a previous scan was not stopped, so the new one is
        // refused.
        if (strongestResult != null) {
            zerror("Cannot start Bluetooth scanning, not stopped?")
            return
        }
        scanSubscription = bluetoothScanner.devices
                .subscribe { device ->
                    strongestResult = device.pickStronger(strongestResult)
                    Timber.d("Found a Bluetooth Spire device - $device - strongest = $strongestResult")

                    // Only the first find starts the timer; later finds do not restart it. For
                    // example, a first device at 3 s is published at 5 s.
                    if (waitForNextResultJob == null) {
                        startWaitForNextResultTimer()
                    }
                }
        // The timeout is armed before the scanner starts, so a scan that finds nothing ends at 10
        // s with NotFound.
        startScanTimeoutTimer()
        bluetoothScanner.startScan()
    }

    private fun startScanTimeoutTimer() {
        // Runs on the main thread, so publishScanResult and its cleanup happen there.
        scanTimeoutJob = GlobalScope.launch(Dispatchers.Main) {
            Timber.d("Starting Bluetooth scan timeout timer - waiting $SCAN_PERIOD ms")
            delay(10000)
            Timber.d("Bluetooth scan timed out - stopping scan")
            publishScanResult()
        }
    }

    private fun startWaitForNextResultTimer() {
        waitForNextResultJob = GlobalScope.launch(Dispatchers.Main) {
            Timber.d("Starting Bluetooth wait for next result timer - waiting $NEXT_RESULT_DELAY ms")
            delay(2000)
            // This timer starts only after a device was stored, so a null here breaks that
            // expectation.
            checkCondition(strongestResult != null, "No last strongest Bluetooth scan result found when expected")
            Timber.d("Bluetooth next result timer timed out")
            publishScanResult()
        }
    }

    private fun stopScanTimeoutTimer() {
        scanTimeoutJob?.cancel()
        scanTimeoutJob = null
        Timber.d("Bluetooth scan timeout timer stopped")
    }

    private fun stopWaitForNextResultTimer() {
        waitForNextResultJob?.cancel()
        waitForNextResultJob = null
        Timber.d("Bluetooth wait for next result timer stopped")
    }

    /**
     * Requires both the declared LE feature and a default adapter.
     */
    fun isBluetoothAvailable(): kotlin.Boolean {
        // True only if the LE feature is declared and a default adapter exists.
        return hasBluetoothLe && bluetoothAdapter != null
    }

    fun isBluetoothEnabled(): kotlin.Boolean {
        val adapter = bluetoothAdapter
        if (adapter == null) {
            zerror("Got null default Bluetooth adapter")
            return false
        }
        return adapter.isEnabled
    }

    /**
     * Publishes the strongest device, or NotFound when none was seen. stopScanning then cancels
     * both timers, including the one that called this, and resets strongestResult.
     */
    fun publishScanResult() {
        val result = strongestResult
        scanResultSubject.onNext(if (result == null) {
            BluetoothScanResult.NotFound
        } else {
            BluetoothScanResult.SpireDeviceFound(result)
        })
        stopScanning()
    }

    fun startScanning() {
        // Unsupported hardware and a disabled adapter are both reported on private processors, and
        // no scan starts.
        if (!isBluetoothAvailable()) {
            zerror("Device does not support Bluetooth")
            unsupportedSubject.onNext(Unit)
            return
        }
        if (!isBluetoothEnabled()) {
            Timber.d("Bluetooth not enabled")
            bluetoothDisabledSubject.onNext(Unit)
            return
        }
        // Kill any ongoing scanning
        stopScanning()

        // The subscriptions are set up before startCheck so that its outcome reaches them.
        permissionSubscriptions = CompositeDisposable().apply {
            add(locationPermissionAndServicesManager.settingsReady
                    .subscribe {
                        Timber.d("Location permission and services enabled - starting Bluetooth scan")
                        startScan()
                    })
            add(locationPermissionAndServicesManager.permissionRequests
                    .subscribe {
                        Timber.d("Location permission not allowed - not Bluetooth scanning")
                        stopScanning()
                    })
            add(locationPermissionAndServicesManager.resolutions
                    .subscribe {
                        Timber.d("Location services not enabled - not Bluetooth scanning")
                        stopScanning()
                    })
        }
        locationPermissionAndServicesManager.startCheck()
    }

    /**
     * Cancels both timers, drops the scanner and location subscriptions, clears the strongest
     * result and stops the scanner. This makes it safe to call before any new scan starts.
     */
    fun stopScanning() {
        stopWaitForNextResultTimer()
        stopScanTimeoutTimer()
        scanSubscription?.dispose()
        scanSubscription = null
        permissionSubscriptions?.dispose()
        permissionSubscriptions = null
        strongestResult = null
        bluetoothScanner.stopScan()
    }
}
