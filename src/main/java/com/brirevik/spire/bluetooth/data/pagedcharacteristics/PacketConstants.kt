/*
 * Holds MAX_PACKET_COUNT, 2^15 computed as a double, then converted to the Int 32768.
 */
package com.brirevik.spire.bluetooth.data.pagedcharacteristics

object PacketConstants {
    val MAX_PACKET_COUNT = Math.pow(2.0, 15.0).toInt()
}
