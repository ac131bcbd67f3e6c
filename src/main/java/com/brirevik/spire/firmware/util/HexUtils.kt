/*
 * Lowercase hex encoding of byte arrays, two characters per byte; an empty array gives null.
 */
package com.brirevik.spire.firmware.util

private val HEX_DIGITS = "0123456789abcdef".toCharArray()

fun ByteArray.toHexString(): String? {
    if (this.isEmpty()) {
        return null
    }

    val hexCharsBuffer = StringBuffer()
    for (byte in this) {
        val i = byte.toInt()
        // The mask drops sign extension: byte -1 yields "ff".
        hexCharsBuffer.append(HEX_DIGITS[i shr 4 and 0x0F])
        hexCharsBuffer.append(HEX_DIGITS[i and 0x0F])
    }
    return hexCharsBuffer.toString()
}
