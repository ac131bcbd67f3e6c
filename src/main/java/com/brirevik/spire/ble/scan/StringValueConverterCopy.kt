/*
 * Converts a BLE payload into a String for use as an RxJava mapping function. Because dataClass is
 * fixed to String, the branch taken decodes the bytes from offset 0 with
 * ValueInterpreter.getStringValue and returns that text.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.uuid.VerificationStateKey
import com.brirevik.spire.common.extensions.toBoolean
import com.brirevik.spire.common.utils.zerror
import com.polidea.rxandroidble2.helpers.ValueInterpreter
import io.reactivex.functions.Function
import kotlin.reflect.KClass

object StringValueConverterCopy : Function<ByteArray, String?> {
    override fun apply(bytes: ByteArray): String? {
        // Generic byte array conversion; only the branch matching the target type applies.
        val dataClass: KClass<*> = String::class
        // Starts as null and stays null only if the selected branch assigns nothing.
        var string: String? = null
        when (dataClass) {
            String::class -> string = ValueInterpreter.getStringValue(bytes, 0) as String
            Boolean::class -> {
                val byte = bytes.getOrNull(0)
                if (byte == null) {
                    zerror("Unexpected empty byte value")
                } else {
                    string = byte.toBoolean() as String
                }
            }
            VerificationStateKey.VerificationState::class -> {
                val rawValue = ValueInterpreter.getStringValue(bytes, 0)
                string = VerificationStateKey.VerificationState.fromRawValue(rawValue) as String
            }
            else -> zerror("Conversion from byte array to ${String::class} not yet implemented")
        }
        // The nullable return matches Function<ByteArray, String?>, so callers must handle a null
        // result.
        return string
    }
}
