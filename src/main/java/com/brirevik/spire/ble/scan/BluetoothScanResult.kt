package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.model.BluetoothDeviceInfo

/**
 * Result published by [BluetoothScanManager] when a scan ends.
 */
sealed class BluetoothScanResult {
    /**
     * No device was reported before the scan ended.
     */
    object NotFound : BluetoothScanResult()

    /**
     * Holds the strongest device seen.
     */
    data class SpireDeviceFound(val deviceInfo: BluetoothDeviceInfo) : BluetoothScanResult()
}
