/*
 * Lists the states of a device pairing flow, two of which carry device or pairing data.
 */
package com.brirevik.spire.connection.manager

import com.brirevik.spire.ble.model.BluetoothDeviceInfo
import com.brirevik.spire.ble.model.PairingInformation

sealed class PairingState {
    /**
     * A type check excludes every paired instance, whatever its data. For example, Timeout and
     * ReadyToPair give true, while Searching gives false.
     */
    fun isPairable() = this !is PhysicallyVerifiedAndPaired && this != Searching && this != Idle

    object Idle : PairingState()
    object Unsupported : PairingState()
    object Disconnected : PairingState()
    data class ReadyToPair(val bluetoothDeviceInfo: BluetoothDeviceInfo) : PairingState()
    object Timeout: PairingState()
    data class PhysicallyVerifiedAndPaired(val pairingInfo: PairingInformation) : PairingState()
    object Connecting : PairingState()
    object Searching : PairingState()
}
