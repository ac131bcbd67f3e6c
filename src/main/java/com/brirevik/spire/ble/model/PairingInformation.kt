/*
 * Holds a machine's identity, network and version strings; only uniqueDeviceId can be reassigned
 * after construction.
 */
package com.brirevik.spire.ble.model

data class PairingInformation(
    val serialNumber: String,
    val apiVersion: String,
    val machineName: String,
    val ssid: String,
    val macAddress: String,
    val bluetoothDeviceName: String,
    val modusAppVersion: String,
    val modusVersion: String,
    var uniqueDeviceId: String
)
