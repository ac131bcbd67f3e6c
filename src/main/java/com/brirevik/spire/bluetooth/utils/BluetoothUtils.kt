package com.brirevik.spire.bluetooth.utils

import com.brirevik.spire.ble.uuid.ScanStatusKey
import com.brirevik.spire.ble.uuid.UuidKey
import com.brirevik.spire.ble.uuid.VerificationStateKey
import com.brirevik.spire.bluetooth.characteristics.setupNotificationsOnCharacteristic
import com.brirevik.spire.common.extensions.toBoolean
import com.brirevik.spire.common.extensions.toByte
import com.brirevik.spire.common.extensions.toInt
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.common.value.Provider
import com.polidea.rxandroidble2.RxBleConnection
import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.reflect.KClass

/**
 * Typed reads, writes and notifications on the characteristics named by [UuidKey]s, with the byte
 * conversions the ble/scan converters use: text is UTF-8 from offset 0, a Boolean is one byte 0/1,
 * an Int is 4 big-endian bytes, an enum value ([Provider]) is the text of its raw value.
 */
object BluetoothUtils {

    fun uuidOf(key: UuidKey<*>): UUID? = try {
        UUID.fromString(key.uuid)
    } catch (e: Exception) {
        zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        null
    }

    /** Converts the bytes of a characteristic to [dataClass]; null when there is no conversion. */
    fun fromBytes(bytes: ByteArray, dataClass: KClass<*>): Any? = when (dataClass) {
        String::class -> ValueInterpreter.getStringValue(bytes, 0)
        Boolean::class -> {
            val byte = bytes.getOrNull(0)
            if (byte == null) {
                zerror("Unexpected empty byte value")
                null
            } else {
                byte.toBoolean()
            }
        }
        Int::class -> bytes.toInt()
        ByteArray::class -> bytes
        ScanStatusKey.ScanStatus::class ->
            ScanStatusKey.ScanStatus.fromRawValue(ValueInterpreter.getStringValue(bytes, 0))
        VerificationStateKey.VerificationState::class ->
            VerificationStateKey.VerificationState.fromRawValue(ValueInterpreter.getStringValue(bytes, 0))
        else -> {
            zerror("Conversion from byte array to $dataClass not yet implemented")
            null
        }
    }

    /** The bytes written for [value]; null when it has no byte form. */
    fun toBytes(value: Any): ByteArray? = when (value) {
        is String -> value.toByteArray(Charsets.UTF_8)
        is Boolean -> byteArrayOf(value.toByte())
        is Int -> ByteBuffer.allocate(4).putInt(value).array()
        is ByteArray -> value
        is Provider<*> -> value.get().toString().toByteArray(Charsets.UTF_8)
        else -> null
    }

    inline fun <reified T : Any> readCharacteristic(connection: RxBleConnection, key: UuidKey<T>): Single<T> {
        val uuid = uuidOf(key)
            ?: return Single.error(BluetoothCharacteristicException("Invalid UUID for ${key.uuid}."))
        return connection.readCharacteristic(uuid).flatMap { bytes ->
            val value = fromBytes(bytes, T::class) as T?
            if (value == null) {
                Single.error(BluetoothDataSerializationException("Unable to convert value of ${key.uuid} to ${T::class}."))
            } else {
                Single.just(value)
            }
        }
    }

    /** Notifications of the characteristic, converted; values without a conversion are dropped. */
    inline fun <reified T : Any> setupNotification(connection: RxBleConnection, key: UuidKey<T>): Observable<T> =
        connection.setupNotificationsOnCharacteristic(key)
            .concatMapIterable { bytes -> listOfNotNull(fromBytes(bytes, T::class) as T?) }

    fun writeCharacteristic(connection: RxBleConnection, key: UuidKey<*>, value: Any): Completable {
        val uuid = uuidOf(key)
        if (uuid == null) {
            zerror("Invalid UUID for ${key.uuid}.")
            return Completable.error(BluetoothCharacteristicException("Invalid UUID for ${key.uuid}."))
        }
        val bytes = toBytes(value)
        if (bytes == null) {
            zerror("Unable to convert $value to byte array for transferring to Bluetooth device.")
            return Completable.error(BluetoothDataSerializationException(
                "Unable to convert $value to byte array for transferring to Bluetooth device."))
        }
        return connection.writeCharacteristic(uuid, bytes).ignoreElement()
    }
}
