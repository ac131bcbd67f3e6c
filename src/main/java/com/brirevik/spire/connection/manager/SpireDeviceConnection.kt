package com.brirevik.spire.connection.manager

import com.brirevik.spire.ble.model.BluetoothDeviceInfo
import com.brirevik.spire.ble.model.ConnectionState
import com.brirevik.spire.ble.model.PairingInformation
import com.brirevik.spire.ble.model.ScanState
import com.brirevik.spire.network.data.DeviceWifiNetworkCredentials

/**
 * Bluetooth link to one device. Every call except isConnected suspends, so it must run in a
 * coroutine. pairDevice is for the first connection and connect is for one paired before.
 */
interface SpireDeviceConnection {

    /**
     * Read without suspending, unlike the device queries below.
     */
    fun isConnected(): Boolean

    /**
     * Connects to a Bluetooth device for the first time. The device info can then be accessed from [getPairingInfo].
     * @param btDevice the bluetooth device info to connect to.
     * @return True if the connection succeeded, false otherwise.
     */
    suspend fun pairDevice(btDevice: BluetoothDeviceInfo): Boolean

    /**
     * Attempts to connect to a previously paired Bluetooth device.
     * @return True if the device is connected and already physically verified, false if it still
     * needs physical verification, null if that can't be told.
     */
    suspend fun connect(): Boolean?

    /**
     * Disconnects from the Bluetooth device.
     */
    suspend fun disconnect()

    /**
     * Checks with the device if it is ready to be used.
     * @return Device readiness status.
     */
    suspend fun isDeviceReady(): Boolean

    /**
     * Joins a WiFi network.
     * @param networkCredentials WiFi name and password.
     * @return True if joined.
     */
    suspend fun joinNetwork(networkCredentials: DeviceWifiNetworkCredentials): Boolean

    /**
     * Reads the list of Wi-Fi networks the device found.
     * @return the networks, or the failed or idle scan.
     */
    suspend fun readWifiNetworks(): ScanState

    /**
     * Asks the device to scan for Wi-Fi networks.
     * @return the first scan status it reports, as a connection state.
     */
    suspend fun requestWifiScan(): ConnectionState

    /**
     * Get pairing information for the connected device.
     * @return pairing information.
     */
    suspend fun getPairingInfo(): PairingInformation?

    /**
     * Suspends like the other device queries and reports a yes/no result.
     */
    suspend fun isAuthenticated(): Boolean
}
