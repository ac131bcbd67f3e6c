/*
 * RxJava mapping function that turns a raw status string into a ScanStatus via fromRawValue.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.uuid.ScanStatusKey
import io.reactivex.functions.Function

internal object PhysicalStatusParser : Function<String, ScanStatusKey.ScanStatus> {
    override fun apply(it: String) = ScanStatusKey.ScanStatus.fromRawValue(it)
}
