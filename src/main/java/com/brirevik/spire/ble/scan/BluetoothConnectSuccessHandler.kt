/*
 * Logs a successful Bluetooth connection, marks the shared flag as connected, then resumes the
 * waiting coroutine with the established connection.
 */
package com.brirevik.spire.ble.scan

import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.functions.Consumer
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class BluetoothConnectSuccessHandler(
    private val connected: Ref.BooleanRef,
    private val continuation: Continuation<RxBleConnection?>,
    manager: BluetoothConnectionAndPairingManager,
    private val device: RxBleDevice
) : Consumer<RxBleConnection> {
    override fun accept(connection: RxBleConnection) {
        Timber.d("Successfully connected via Bluetooth to " + device)
        // The flag is set before resuming so that any error handler reading the same Ref leaves
        // the continuation alone.
        connected.element = true
        continuation.resume(connection)
    }
}
