/*
 * Maps pairing data read from a device into its device information, parsing the machine version
 * from the reported machine name and building version info from the reported app and API versions.
 */
package com.brirevik.spire.connection.manager

import com.brirevik.spire.ble.model.PairingInformation
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.data.SpireDeviceInformation

object DeviceInformationMapper {
    /**
     * Only the app and API versions come from pairing data; the other two arguments are always
     * false and 0.
     */
    private fun toVersionInfo(pairingInformation: PairingInformation): SpireDeviceVersionInfo {
        return SpireDeviceVersionInfo(
            pairingInformation.modusAppVersion,
            pairingInformation.apiVersion,
            false,
            0
        )
    }

    fun toDeviceInformation(pairingInformation: PairingInformation): SpireDeviceInformation {
        val machineVersion = MachineVersion.parse(pairingInformation.machineName)
        // A null from parse means the machine name was not recognised, so that name is reported
        // here.
        if (machineVersion == null) {
            zerror("Unable to determine machine type from '${pairingInformation.machineName}'.")
        }

        return SpireDeviceInformation(
            pairingInformation.uniqueDeviceId,
            pairingInformation.ssid,
            pairingInformation.serialNumber,
            toVersionInfo(pairingInformation),
            // Unrecognised machine names fall back to machine version 1
            machineVersion ?: MachineVersion.Gamut(1)
        )
    }
}
