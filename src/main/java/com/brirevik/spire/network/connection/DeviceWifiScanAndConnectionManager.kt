/*
 * Asks the paired device to scan for Wi-Fi networks and turns the outcome into a WifiScanState.
 * After requestWifiScan returns a ConnectionState, only Connecting goes on to readWifiNetworks,
 * whose ScanState result is then mapped.
 */
package com.brirevik.spire.network.connection

import com.brirevik.spire.ble.model.ConnectionState
import com.brirevik.spire.ble.model.ScanState
import com.brirevik.spire.connection.manager.SpireDeviceConnection
import com.brirevik.spire.network.data.WifiScanState

class DeviceWifiScanAndConnectionManager(private val bluetoothPairingConnection : SpireDeviceConnection) {


    /**
     * Maps each ScanState case one-for-one onto a WifiScanState; only NetworksRetrieved carries
     * data, and its networkList is passed through.
     */
    private suspend fun retrieveWifiNetworks(): WifiScanState{
        val scanResult = bluetoothPairingConnection.readWifiNetworks()

        when (scanResult) {
            is ScanState.Failed -> {
                return WifiScanState.ScanFailed
            }
            is ScanState.Idle -> {
                return WifiScanState.Idle
            }
            is ScanState.Scanning -> {
                return WifiScanState.Scanning
            }
            is ScanState.NetworksRetrieved -> {
                return WifiScanState.WifiNetworksFound(scanResult.networkList)
            }

        }
    }

    suspend fun startScanningForNetworksOnDevice() : WifiScanState{

        // Connecting leads to reading the networks, Disconnected reports Scanning, and any other
        // state reports ScanFailed.
        when (bluetoothPairingConnection.requestWifiScan()) {
            ConnectionState.Connecting ->{
                return retrieveWifiNetworks()
            }
            ConnectionState.Disconnected ->{
                return WifiScanState.Scanning
            }
            else ->{
                return WifiScanState.ScanFailed
            }
        }

    }




}
