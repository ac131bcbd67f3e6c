/*
 * Publishes Wi-Fi scan outcomes by reacting to the system broadcast that signals scan results are
 * available, with the filter and receiver supplied through createIntentFilter and createReceiver.
 * A broadcast counts as success only when its EXTRA_RESULTS_UPDATED flag is true; a null intent or
 * a false or absent flag yields ScanOutcomeFailed.
 */
package com.brirevik.spire.network.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.brirevik.spire.common.broadcast.BroadcastLiveData
import timber.log.Timber

// Monitor and publish network scan outcomes.
class WifiScanReceiver(context: Context) : BroadcastLiveData<WifiScanReceiver.ScanOutcome>(context) {
    private val scanFilter = IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
    private val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("Received network scan results available")

            if (intent != null && intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)) {
                value = ScanOutcome.ScanSucceeded
            } else {
                Timber.w("Network scan unexpectedly failed")
                value = ScanOutcome.ScanOutcomeFailed
            }
        }
    }

    override fun createIntentFilter() = scanFilter
    override fun createReceiver() = scanReceiver

    override fun onInactive() {
        super.onInactive()
        // Going inactive resets the value to ScanStarted, so the next observer begins from that
        // state rather than from an old outcome.
        value = ScanOutcome.ScanStarted
    }

    sealed class ScanOutcome {
        object ScanSucceeded : ScanOutcome()
        object ScanOutcomeFailed : ScanOutcome()
        object ScanStarted : ScanOutcome()
    }
}
