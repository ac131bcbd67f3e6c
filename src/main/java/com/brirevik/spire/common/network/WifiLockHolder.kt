/*
 * Holds one Wi-Fi lock created at construction. The isHeld checks turn a repeated acquire or
 * release into a log line, so the lock is never acquired twice or released while not held.
 */
package com.brirevik.spire.common.network

import android.net.wifi.WifiManager
import timber.log.Timber

class WifiLockHolder(wifiManager: WifiManager) {
    private val wifiLock = wifiManager.createWifiLock("spire.wifilock")

    fun acquireLock() {
        if (wifiLock.isHeld) {
            Timber.d("Wifi lock already held")
        } else {
            wifiLock.acquire()
            Timber.d("Acquired Wifi lock")
        }
    }

    fun releaseLock() {
        if (wifiLock.isHeld) {
            wifiLock.release()
            Timber.d("Released Wifi lock")
        } else {
            Timber.d("Wifi lock already released")
        }
    }
}
