/*
 * RxJava predicate that passes only the ShowingResults scan status and drops every other status.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.uuid.ScanStatusKey
import io.reactivex.functions.Predicate

internal object ShowingResultsFilter : Predicate<ScanStatusKey.ScanStatus> {
    override fun test(it: ScanStatusKey.ScanStatus) = it == ScanStatusKey.ScanStatus.ShowingResults
}
