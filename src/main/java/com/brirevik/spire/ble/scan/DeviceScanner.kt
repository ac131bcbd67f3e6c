/*
 * Runs a BLE scan filtered on the Spire advertisement service UUID and republishes each matching
 * result as a BluetoothDeviceInfo. startScan moves the state from Idle to Scanning and subscribes
 * to the rxBleClient scan. stopScan disposes that subscription and returns the state to Idle, and
 * a scan error goes through stopScan too. Results arrive on the main thread and are dropped unless
 * the state is still Scanning.
 */
package com.brirevik.spire.ble.scan

import android.os.ParcelUuid
import com.brirevik.spire.ble.model.BluetoothDeviceInfo
import com.brirevik.spire.ble.uuid.SpireUuids
import com.brirevik.spire.common.extensions.asPropertyInterface
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import timber.log.Timber

/**
 * Scans for BLE devices
 */
class DeviceScanner constructor(
        private val rxBleClient: RxBleClient
) {
    /**
     * A PublishProcessor does not replay, so subscribers only get devices found after they
     * subscribe.
     */
    private val deviceSubject: PublishProcessor<BluetoothDeviceInfo> = PublishProcessor.create()
    /**
     * Holds the running scan so stopScan can dispose it; it is null while idle.
     */
    private var scanSubscription: Disposable? = null

    /**
     * A stream of newly discovered devices, if we've been scanning for them
     * Please note: this stream can contain duplicates! (i.e. there's no deduping)
     */
    val devices: Flowable<BluetoothDeviceInfo> = deviceSubject


    /**
     * Starts at Idle, so state reads Idle before any scan has run.
     */
    private val stateSubject = BehaviorValue<ScanState>(ScanState.Idle).apply { asPropertyInterface() }
    val state: ReadableValue<ScanState> = stateSubject


    /**
     * Starts scanning for the Spire advertisement, and populates the device, state subjects with relevant info.
     * If scanning is already running, reports an error and does nothing else.
     */
    fun startScan() {
        // Without this guard a second call would overwrite scanSubscription and leave the first
        // scan running.
        if (state.value != ScanState.Idle) {
            "Already scanning".zerror()
            return
        }

        // A parse failure is logged and turned into null, which the check below handles.
        val spireUuid: ParcelUuid? = try {
            ParcelUuid.fromString(SpireUuids.Instance.advertisementUuid)
        } catch (e: Exception) {
            // Falls back to the exception class when there is no message.
            val message = e.localizedMessage ?: "Exception without message: ${e.javaClass}"
            message.zerror()
            null
        }

        if (spireUuid == null) {
            "Unable to generate a valid UUID for the Spire's advertisement UUID.".zerror()
            return
        }

        Timber.d("Start Bluetooth scanning")

        // With CALLBACK_TYPE_ALL_MATCHES every advertisement from a matching device yields a
        // result, which is why devices repeats entries.
        val scanSettings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build()

        val scanFilter = ScanFilter.Builder()
                .setServiceUuid(spireUuid)
                .build()

        // Set before subscribing so the Scanning check in the result callback passes for the first
        // results.
        stateSubject.setValue(ScanState.Scanning)

        scanSubscription = rxBleClient
                .scanBleDevices(scanSettings, scanFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ scanResult ->
                    if (state.value != ScanState.Scanning) {
                        // Results already queued for the main thread when stopScan ran arrive
                        // after the state is Idle and are dropped here.
                        return@subscribe
                    }

                    val device = scanResult.bleDevice
                    // A device without an advertised name is reported as "-".
                    val info = BluetoothDeviceInfo(device.macAddress, device.name ?: "-", scanResult.rssi)
                    deviceSubject.onNext(info)
                }, { error ->
                    Timber.e(error.localizedMessage)
                    // A scan error resets the state to Idle so startScan can be called again.
                    stopScan()
                })
    }

    /**
     * Stops the current scan, and updates the [stateSubject] with Idle
     */
    fun stopScan() {
        // The safe call makes stopping when nothing is running harmless, and the state still
        // becomes Idle.
        scanSubscription?.dispose()
        scanSubscription = null
        stateSubject.setValue(ScanState.Idle)
    }

    sealed class ScanState {
        object Scanning: ScanState()
        object Idle: ScanState()
    }

}
