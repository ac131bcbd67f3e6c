package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.model.ConnectionState
import com.brirevik.spire.ble.uuid.ScanStatusKey
import com.brirevik.spire.ble.uuid.VerificationStateKey
import com.brirevik.spire.bluetooth.utils.Bluetooth
import com.brirevik.spire.common.extensions.toBoolean
import com.brirevik.spire.common.utils.zerror
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.Observable
import io.reactivex.functions.Function
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitFirstOrNull

/**
 * Handles connection state and pairing state for BLE devices.
 */
internal class BluetoothConnectionAndPairingManager {

    /**
     * Observes the scan status reported by the connected device.
     */
    private fun RxBleConnection.observeNotifications(): Observable<ScanStatusKey.ScanStatus> {
        TODO()
    }

    /**
     * Asks the device to scan for Wi-Fi networks and maps the first reported scan status to a
     * [ConnectionState].
     */
    private suspend fun RxBleConnection.scanForWifiNetworks() = coroutineScope {
        // Started before the scan request is written below, so the first status the device reports
        // after the request can be observed.
        val stateDeferrable = async {
            // Null when the stream completes without a value; that falls to the else branch and
            // yields Connected.
            val scanStatus = observeNotifications().awaitFirstOrNull()
            when(scanStatus) {
                ScanStatusKey.ScanStatus.Idle -> {
                    ConnectionState.Connected
                }

                ScanStatusKey.ScanStatus.Scanning -> {
                    ConnectionState.Connected
                }

                // Only ShowingResults maps to Connecting. Idle, Scanning and a missing status all
                // yield Connected.
                ScanStatusKey.ScanStatus.ShowingResults -> {
                    ConnectionState.Connecting
                }

                else -> ConnectionState.Connected
            }
        }

        launch {
            // Writing the Scanning state to the scan-status characteristic is what asks the device
            // to scan.
            val requestSpireInstantContextWifiNetworkScan = Bluetooth.set(this@scanForWifiNetworks, ScanStatusKey.characteristic, ScanStatusKey.ScanStatus.Scanning.state)
            requestSpireInstantContextWifiNetworkScan.await()
        }

        // coroutineScope returns only after both children finish, so the mapped state is returned
        // only once the write has completed too.
        stateDeferrable.await()
    }

    object ByteArrayToBooleanConverter : Function<ByteArray, Boolean?> {
        override fun apply(t: ByteArray): Boolean? = when (Boolean::class) {
            String::class -> ValueInterpreter.getStringValue(t, 0) as Boolean
            Boolean::class -> {
                // An empty array has no first byte; it is reported and converted to null rather
                // than throwing.
                val byte = t.getOrNull(0)
                if (byte == null) {
                    zerror("Unexpected empty byte value")
                    null
                } else {
                    // Only the first byte is read; any further bytes are ignored.
                    byte.toBoolean() as Boolean
                }
            }
            VerificationStateKey.VerificationState::class -> {
                val rawValue = ValueInterpreter.getStringValue(t, 0)
                VerificationStateKey.VerificationState.fromState(rawValue) as Boolean
            }
            else -> {
                zerror("Conversion from byte array to ${Boolean::class} not yet implemented")
                null
            }
        }
    }

}
