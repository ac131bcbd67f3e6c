/*
 * Reads a payload that a BLE peripheral sends in pages by writing a page index to one
 * characteristic and collecting notifications from another. startReading subscribes to the payload
 * notifications and writes index 0 to start. Each notification is parsed into a packet, and a
 * packet that is not the last triggers a write of the next index. The payloads are concatenated in
 * arrival order until the last-packet flag appears. Parse failures and cancellation end as
 * ReadResult.Empty.
 */
package com.brirevik.spire.bluetooth.controller

import com.brirevik.spire.bluetooth.characteristics.setupNotificationsOnCharacteristic
import com.brirevik.spire.bluetooth.data.pagedcharacteristics.PacketConstants
import com.brirevik.spire.bluetooth.data.pagedcharacteristics.PagedCharacteristicDataPacket
import com.brirevik.spire.ble.uuid.UuidKey
import com.brirevik.spire.bluetooth.utils.BluetoothCharacteristicException
import com.brirevik.spire.bluetooth.utils.BluetoothDataSerializationException
import com.brirevik.spire.bluetooth.utils.BluetoothHelperHolder
import com.brirevik.spire.common.extensions.toByte
import com.brirevik.spire.common.extensions.toInt
import com.brirevik.spire.common.extensions.toShort
import com.brirevik.spire.common.utils.zerror

import com.polidea.rxandroidble2.RxBleConnection
import io.reactivex.Completable

import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.experimental.and
import kotlin.collections.reversedArray

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.rx2.awaitLast

/**
 * This is a helper class which may be used to read payloads using the paged characteristic mechanism.
 *
 */
class PagedCharacteristicController(private val bleConnection: RxBleConnection) {


    //region private methods
    private fun isLastFlag(revisionValue: ByteArray) = (revisionValue[0].toInt() and 0x80) == 0

    /**
     * Reverses the two revision bytes before converting them, then clears the top bit so the
     * result fits in 0..0x7FFF.
     */
    private fun parseRevision(bytes: ByteArray) =
            (bytes.reversedArray().toShort())?.and(0x7FFF.toShort())

    // Packet layout: index in bytes 0-3, revision in bytes 4-5 (high bit clear on the last packet), payload from byte 8.
    private fun parsePacket(value: ByteArray): PagedCharacteristicDataPacket? {

        with(PacketConstants) {
            // A null from toInt means the index bytes could not be parsed, so the whole
            // notification is discarded.
            val index = value.sliceArray(0 until 4).toInt()
                    ?: run {
                        zerror("Could not parse index field")
                        return null
                    }

            // The raw slice, not the masked value, is kept because isLastFlag needs the high bit
            // that parseRevision clears.
            val revision = value.sliceArray(4 until 6)
            val revisionValue = parseRevision(revision)
                    ?: run {
                        zerror("Could not parse revision field")
                        return null
                    }

            // Bytes 6 and 7 are skipped, and everything from byte 8 to the end is payload.
            val payload = value.sliceArray(8 until value.size)
            // The packet is the last one when the top bit of byte 4 is 0, for example 0x00 gives
            // true and 0x80 gives false.
            val isLast = isLastFlag(revision)
            return PagedCharacteristicDataPacket(index, isLast, revisionValue, payload)
        }
    }

    /**
     * Resolves the key's UUID and writes the index value to that characteristic as a Completable
     * that ignores the written bytes.
     */
    private fun writeValue(uuidKey: UuidKey<Int>, value: Int): Completable =
            BluetoothHelperHolder.let { _ ->
                val uuid = try {
                    // UUID.fromString throws on a malformed string, and the catch turns that into
                    // null so the caller gets Completable.error.
                    UUID.fromString(uuidKey.uuid)
                } catch (e: Exception) {
                    zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
                    null
                }
                if (uuid == null) {
                    zerror("Invalid UUID for ${uuidKey.uuid}.")
                    Completable.error(BluetoothCharacteristicException("Invalid UUID for ${uuidKey.uuid}."))
                } else {
                    // An Int takes the else branch and is written as four big-endian bytes, so 1
                    // becomes 00 00 00 01.
                    val bytes: ByteArray? = when (val data: Any = value) {
                        is String -> data.toByteArray(Charsets.UTF_8)
                        is Boolean -> byteArrayOf(data.toByte())
                        else -> ByteBuffer.allocate(4).putInt(value).array()
                    }
                    if (bytes == null) {
                        zerror("Unable to convert $value to byte array for transferring to Bluetooth device.")
                        Completable.error(BluetoothDataSerializationException("Unable to convert $value to byte array for transferring to Bluetooth device."))
                    } else {
                        bleConnection.writeCharacteristic(uuid, bytes).ignoreElement()
                    }
                }
            }
    //endregion

    //region public methods

    /**
     * Read a payload from the given characteristic UUIDs.
     *
     * @param indexKey Key to use for the __index__ characteristic.
     * @param payloadKey Key to use for the __payload__ characteristic.
     */
    suspend fun startReading(indexKey: UuidKey<Int>, payloadKey: UuidKey<ByteArray>): ReadResult {
        // Each packet's payload is appended with +=, so packets 0, 1 and 2 are joined in the order
        // their notifications arrive.
        var fullPayload = byteArrayOf()
        // Stays Empty unless a last packet is seen, and it is also reset to Empty by any packet
        // that fails to parse.
        var readResult: ReadResult = ReadResult.Empty

        return try {
            coroutineScope {
                async {
                    // takeUntil passes the last packet through before completing, so doOnNext
                    // still appends its payload and awaitLast then returns.
                    bleConnection.setupNotificationsOnCharacteristic(payloadKey)
                            .map { value -> parsePacket(value) }
                            .takeUntil { packet -> packet?.isLastPacket == true }
                            .doOnNext { packet ->
                                if (packet == null) {
                                    // No next index is written after a failed parse.
                                    readResult = ReadResult.Empty
                                } else {
                                    fullPayload += packet.payload
                                    // A non-last packet with index n causes index n + 1 to be
                                    // written. Write failures are only logged.
                                    if (!packet.isLastPacket) {
                                        // request next packet
                                        writeValue(indexKey, packet.index + 1).subscribe({}, { error ->
                                            zerror("Failed to request packet ${packet.index + 1}: ${error.localizedMessage}")
                                        })
                                    } else {
                                        // we are done
                                        readResult = ReadResult.Payload(fullPayload)
                                    }
                                }
                            }.awaitLast()
                    // Returns the ReadResult that doOnNext set last, because the stream has
                    // already completed.
                    readResult
                }.also {
                    // first, let's trigger request for a first packet
                    launch {
                        // The async block is created before this launch, so the notification
                        // subscription is started before packet 0 is requested.
                        writeValue(indexKey, 0).await()
                    }
                }.await()
            }
        } catch (e: CancellationException) {
            // A cancelled read returns Empty instead of passing the exception on.
            zerror("Reading of paged characteristic with UUID ${payloadKey.uuid} canceled")
            ReadResult.Empty
        }
    }

    //endregion
}
