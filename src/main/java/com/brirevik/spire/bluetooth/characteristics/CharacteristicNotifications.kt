package com.brirevik.spire.bluetooth.characteristics

import com.brirevik.spire.bluetooth.utils.BluetoothCharacteristicException
import com.brirevik.spire.ble.uuid.UuidKey
import com.brirevik.spire.common.utils.zerror

import com.polidea.rxandroidble2.RxBleConnection

import io.reactivex.Observable

import java.util.UUID

/**
 * Setup notifications for a characteristic.
 *
 * If [characteristic]'s uuid is a valid UUID, returns an [Observable] that contains
 * the newly registered notification. If the [characteristic]'s uuid is invalid,
 * logs an error and returns an [Observable.error] containing a [BluetoothCharacteristicException].
 */
fun <DataType> RxBleConnection.setupNotificationsOnCharacteristic(
    characteristic: UuidKey<DataType>
): Observable<ByteArray> {
    // A malformed uuid string makes UUID.fromString throw. It is logged and becomes null instead
    // of propagating.
    val charUuid = try {
        UUID.fromString(characteristic.uuid)
    } catch (e: Exception) {
        zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        null
    }
    val errMsg = "Invalid UUID for ${characteristic.uuid}."

    // setupNotification emits an Observable of notifications. flatMap flattens it into the raw
    // byte stream.
    return charUuid?.let { uuid ->
        setupNotification(uuid).flatMap { it }
    } ?: run {
        // A bad uuid reaches subscribers as an error event, not as a throw.
        zerror(errMsg)
        Observable.error<ByteArray>(BluetoothCharacteristicException("Invalid UUID for ${characteristic.uuid}"))
    }
}
