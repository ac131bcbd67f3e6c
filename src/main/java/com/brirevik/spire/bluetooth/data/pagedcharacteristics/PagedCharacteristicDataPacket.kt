/*
 * Value type for one packet of a paged characteristic: index, last-packet flag, revision and
 * payload bytes. equals and hashCode compare the payload by content, not array reference, so
 * packets with identical bytes are equal and hash alike.
 */
package com.brirevik.spire.bluetooth.data.pagedcharacteristics

import java.util.Arrays

/**
 * Represents a data packet of a paged characteristic received over Bluetooth.
 */
class PagedCharacteristicDataPacket(
        val index: Int,
        val isLastPacket: Boolean,
        private val revision: Short,
        val payload: ByteArray
) {
    /**
     * Folds each field in with multiplier 31; Arrays.hashCode hashes array contents, keeping it
     * consistent with contentEquals in equals.
     */
    override fun hashCode(): Int {
        val prime = 31
        var hashCode = prime * index + isLastPacket.hashCode()
        hashCode = prime * hashCode + revision
        hashCode = prime * hashCode + Arrays.hashCode(payload)
        return hashCode
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // Requires the exact same class, so a subclass instance never equals this one.
        if (javaClass != other?.javaClass) return false

        other as PagedCharacteristicDataPacket

        return (index == other.index
                && isLastPacket == other.isLastPacket
                && revision == other.revision
                && payload.contentEquals(other.payload))
    }

    override fun toString(): String =
            "PagedCharacteristicDataPacket(" +
                    "index=$index, " +
                    "isLastPacket=$isLastPacket, " +
                    "revision=$revision, " +
                    "payload=${Arrays.toString(payload)})"
}
