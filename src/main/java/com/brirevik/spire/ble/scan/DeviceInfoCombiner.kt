/*
 * Builds one PairingInformation from seven string values plus the device's MAC address and name,
 * fitting RxJava's seven-source zip or combineLatest.
 */
package com.brirevik.spire.ble.scan

import com.brirevik.spire.ble.model.PairingInformation
import com.polidea.rxandroidble2.RxBleDevice
import io.reactivex.functions.Function7

class DeviceInfoCombiner (private val rxBleDevice: RxBleDevice):
        Function7<
                String,
                String,
                String,
                String,
                String,
                String,
                String,
                PairingInformation> {
    /**
     * Values bind by position, and all are String, so sources given in another order would
     * silently swap fields.
     */
    override fun apply(
        serialNumber: String,
        apiVersion: String,
        machineName: String,
        ssid: String,
        modusAppVersion: String,
        modusVersion: String,
        uniqueDeviceId: String
    ): PairingInformation {
        // A device with a null name is stored with "-" as its Bluetooth name.
        return PairingInformation(
            serialNumber = serialNumber,
            apiVersion = apiVersion,
            machineName = machineName,
            ssid = ssid,
            macAddress = rxBleDevice.macAddress,
            bluetoothDeviceName = rxBleDevice.name ?: "-",
            modusAppVersion = modusAppVersion,
            modusVersion = modusVersion,
            uniqueDeviceId = uniqueDeviceId)
    }
}
