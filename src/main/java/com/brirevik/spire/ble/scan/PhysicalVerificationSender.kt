package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.uuid.VerificationStateKey
import com.brirevik.spire.ble.uuid.VerificationStateKey.VerificationState
import com.brirevik.spire.bluetooth.utils.BluetoothCharacteristicException
import com.brirevik.spire.common.utils.zerror
import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Completable
import kotlinx.coroutines.rx2.await
import timber.log.Timber
import java.util.UUID

/**
 * Class which encapsulates sending the IDLE verification state to a Spire over Bluetooth
 * once physical verification was canceled.
 */
class PhysicalVerificationSender(private val connection: RxBleConnection) {

    /**
     * Suspends until the write finishes; an unparsable UUID comes back as
     * BluetoothCharacteristicException thrown from await.
     */
    suspend fun send() {
        Timber.d("Bluetooth physical verification canceled - sending IDLE to Spire device")
        val characteristic = VerificationStateKey
        val value = VerificationState.Idle
        // A malformed UUID is logged and turned into null instead of thrown, so both failures end
        // in one error Completable.
        val uuid = try {
            UUID.fromString(characteristic.uuid)
        } catch (e: Exception) {
            zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
            null
        }
        val write = if (uuid == null) {
            zerror("Invalid UUID for ${characteristic.uuid}.")
            Completable.error(BluetoothCharacteristicException("Invalid UUID for ${characteristic.uuid}."))
        } else {
            // The state is written as the UTF-8 text of its raw value
            val data = value.get().toByteArray(Charsets.UTF_8)
            // ignoreElement drops the written bytes; only completion or error matters.
            connection.writeCharacteristic(uuid, data).ignoreElement()
        }
        write.await()
    }

}
