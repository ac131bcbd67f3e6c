/*
 * Logs a failed Bluetooth connection and resumes the waiting coroutine with null, but only while
 * the shared flag shows that no connection has succeeded.
 */
package com.brirevik.spire.ble.scan

import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.functions.Consumer
import timber.log.Timber
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

internal class BluetoothConnectErrorHandler(
    private val connected: Ref.BooleanRef,
    private val continuation: Continuation<Nothing?>,
    manager: BluetoothConnectionAndPairingManager,
    private val device: RxBleDevice
) : Consumer<Throwable> {
    override fun accept(exception: Throwable) {
        Timber.w(exception, "Unable to establish Bluetooth connection to $device")
        // Skipping after a success keeps the same continuation from being resumed twice.
        if (!connected.element) {
            continuation.resume(null)
        }
    }
}
