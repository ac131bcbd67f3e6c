/*
 * Exposes the device's Wi-Fi on/off state as LiveData. When it gains an active observer, it sets
 * the current state directly from WifiManager. After that, the receiver it supplies turns each
 * WIFI_STATE_CHANGED_ACTION broadcast into a WifiState and posts it.
 */
package com.brirevik.spire.network.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.brirevik.spire.common.broadcast.BroadcastLiveData
import timber.log.Timber

class WifiStateReceiver(context: Context, private val wifiManager: WifiManager) :
    BroadcastLiveData<WifiStateReceiver.WifiState>(context) {

    private val wifiStateFilter = IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION)

    /**
     * Seeds a value on activation so observers don't wait for the next broadcast; isWifiEnabled is
     * a Boolean, so this yields only EnabledState or DisabledState, never EnablingState.
     */
    override fun onActive() {
        super.onActive()
        emitCurrentWifiState()
    }

    override fun createIntentFilter(): IntentFilter = wifiStateFilter

    override fun createReceiver(): BroadcastReceiver = stateReceiver

    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    // A missing extra falls back to WIFI_STATE_UNKNOWN, which
                    // handleWifiStateChange logs and drops.
                    val newState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
                    handleWifiStateChange(newState)
                }
            }
        }
    }

    private fun handleWifiStateChange(state: Int) {
        when (state) {
            WifiManager.WIFI_STATE_ENABLING -> {
                Timber.d("Wifi state change - Enabling")
                postIfChanged(WifiState.EnablingState)
            }
            WifiManager.WIFI_STATE_ENABLED -> {
                Timber.d("Wifi state change - Enabled")
                postIfChanged(WifiState.EnabledState)
            }
            WifiManager.WIFI_STATE_DISABLED -> {
                Timber.d("Wifi state change - Disabled")
                postIfChanged(WifiState.DisabledState)
            }
            else -> {
                Timber.d("Unhandled wifi state change - $state")
            }
        }
    }

    private fun emitCurrentWifiState() {
        // Assigns value directly instead of posting, because onActive runs on the main thread.
        value = when (wifiManager.isWifiEnabled) {
            true -> WifiState.EnabledState
            false -> WifiState.DisabledState
        }
    }

    sealed class WifiState {
        object EnabledState : WifiState()
        object EnablingState : WifiState()
        object DisabledState : WifiState()
    }
}
