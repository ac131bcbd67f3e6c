/*
 * Decodes a characteristic's raw bytes into text for use in RxJava mapping.
 */
package com.brirevik.spire.ble.scan

import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.functions.Function

object StringDecoderTwo : Function<ByteArray, String> {
    override fun apply(it: ByteArray): String {
        // Reads from offset zero.
        return ValueInterpreter.getStringValue(it, 0) as String
    }
}
