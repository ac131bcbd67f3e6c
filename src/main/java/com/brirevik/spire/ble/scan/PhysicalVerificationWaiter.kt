/*
 * Asks a connected BLE device to wait for physical verification, then watches the
 * verification-state characteristic until the device reports Idle. The public entry point launches
 * two coroutines in the caller's scope. The first, a listener, decodes each notification into a
 * VerificationState and finishes on Idle. The second, a writer, encodes
 * WaitForPhysicalVerification and writes it to the same characteristic. Both get the UUID from
 * VerificationStateKey.uuid, and any failure surfaces as an exception inside its own coroutine.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.uuid.VerificationStateKey
import com.brirevik.spire.bluetooth.utils.BluetoothCharacteristicException
import com.brirevik.spire.bluetooth.utils.BluetoothDataSerializationException
import com.brirevik.spire.common.extensions.toBoolean
import com.brirevik.spire.common.extensions.toByte
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.common.value.Provider
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.functions.Predicate
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitLast
import timber.log.Timber

internal class PhysicalVerificationWaiter(
        private val connection: RxBleConnection
) {
    /**
     * This Job ends normally once Idle arrives. It fails if the UUID is malformed, if the
     * notification setup errors, or if the stream completes with no item, because awaitLast then
     * has nothing to return.
     */
    private fun CoroutineScope.waitForPhysicalVerificationNotification(): Job = launch {
        Timber.d("Start monitoring Bluetooth physical verification notification")
        val characteristic = VerificationStateKey
        // UUID.fromString throws on text that is not in UUID form; the exception goes to zerror
        // and becomes null, so the branch below builds an error stream.
        val uuid: UUID? = try {
            UUID.fromString(characteristic.uuid)
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
            null
        }
        // A null UUID becomes an error Observable, so awaitLast rethrows
        // BluetoothCharacteristicException inside this coroutine.
        val notifications: Observable<VerificationStateKey.VerificationState?> = if (uuid == null) {
            zerror("Invalid UUID for ${characteristic.uuid}.")
            Observable.error(BluetoothCharacteristicException("Invalid UUID for ${characteristic.uuid}."))
        } else {
            // setupNotification emits an inner Observable once notifications are enabled; flatMap
            // { it } flattens it into a single stream of raw payloads.
            connection.setupNotification(uuid)
                    .flatMap { it }
                    .map { bytes ->
                        // Generic byte array conversion; only the branch matching the target type applies.
                        val dataClass: KClass<*> = VerificationStateKey.VerificationState::class
                        var value: VerificationStateKey.VerificationState? = null
                        when (dataClass) {
                            String::class -> value = ValueInterpreter.getStringValue(bytes, 0)
                                    as VerificationStateKey.VerificationState
                            Boolean::class -> {
                                val byte = bytes.getOrNull(0)
                                if (byte == null) {
                                    zerror("Unexpected empty byte value")
                                } else {
                                    value = byte.toBoolean() as VerificationStateKey.VerificationState
                                }
                            }
                            // Decodes the payload as text from offset 0, then looks that text up
                            // with fromRawValue.
                            VerificationStateKey.VerificationState::class -> {
                                val rawValue = ValueInterpreter.getStringValue(bytes, 0)
                                value = VerificationStateKey.VerificationState.fromRawValue(rawValue)
                                        as VerificationStateKey.VerificationState
                            }
                            else -> zerror("Conversion from byte array to " +
                                    "${VerificationStateKey.VerificationState::class} not yet implemented")
                        }
                        // RxJava 2 rejects a null result from map, so a null here ends the stream
                        // with an error that awaitLast rethrows.
                        value
                    }
        }
        // Completes once the device reports the Idle state.
        notifications
                .takeUntil(Predicate { state ->
                    Timber.d("Received ${state?.get()} Bluetooth physical verification notification")
                    // takeUntil emits the matching item before completing, so awaitLast returns
                    // Idle; any other state keeps the subscription open.
                    state == VerificationStateKey.VerificationState.Idle
                })
                .awaitLast()
    }

    /**
     * The listener is launched before the writer, and only the writer's Job is returned. Joining
     * that Job waits for the write, not for Idle. The listener stops only on Idle, on an error, or
     * when the scope is cancelled.
     */
    fun CoroutineScope.waitForPhysicalVerification(): Job {
        waitForPhysicalVerificationNotification()
        return sendWaitForPhysicalVerificationToDualBleDevice()
    }

    private fun CoroutineScope.sendWaitForPhysicalVerificationToDualBleDevice(): Job = launch {
        Timber.d("Bluetooth physical verification - sending WaitForPhysicalVerification to Spire device")
        val characteristic = VerificationStateKey
        val value: Any = VerificationStateKey.VerificationState.WaitForPhysicalVerification
        val uuid: UUID? = try {
            UUID.fromString(characteristic.uuid)
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
            null
        }
        val write: Completable = if (uuid == null) {
            zerror("Invalid UUID for ${characteristic.uuid}.")
            Completable.error(BluetoothCharacteristicException("Invalid UUID for ${characteristic.uuid}."))
        } else {
            // String is encoded as UTF-8 and Boolean as one byte. Int becomes four big-endian
            // bytes, so 1 becomes 00 00 00 01. A Provider becomes the UTF-8 text of get(), and any
            // other type yields null.
            val data: ByteArray? = when (value) {
                is String -> value.toByteArray(Charsets.UTF_8)
                is Boolean -> byteArrayOf(value.toByte())
                is Int -> ByteBuffer.allocate(4).putInt(value).array()
                is Provider<*> -> value.get().toString().toByteArray(Charsets.UTF_8)
                else -> {
                    zerror("Conversion from ${VerificationStateKey.VerificationState::class}" +
                            " to byte array not yet implemented")
                    null
                }
            }
            // A null payload fails the write with BluetoothDataSerializationException.
            if (data == null) {
                zerror("Unable to convert $value to byte array for transferring to Bluetooth device.")
                Completable.error(BluetoothDataSerializationException(
                        "Unable to convert $value to byte array for transferring to Bluetooth device."))
            } else {
                // writeCharacteristic emits the written bytes as a Single; ignoreElement keeps
                // only success or failure.
                connection.writeCharacteristic(uuid, data).ignoreElement()
            }
        }
        // Suspends until the write finishes and rethrows its error, so a failed write fails this
        // Job.
        write.await()
    }
}
