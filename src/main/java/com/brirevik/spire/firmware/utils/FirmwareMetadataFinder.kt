package com.brirevik.spire.firmware.utils

import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.firmware.data.FirmwareMetadataV3
import com.brirevik.spire.firmware.data.FirmwareMetadatas
import com.brirevik.spire.remote.data.MachineVersion

/**
 * Locates a [FirmwareMetadataV3] instance for the specified [machineType] in [firmwareMetadatas].
 *
 * Checks that no more than one metadata in [firmwareMetadatas] matches the specified
 * machine type. Returns null if no metadata in [firmwareMetadatas] matches the specified
 * machine type.
 */
object FirmwareMetadataFinder {
    fun findFirmwareForMachine(
        machineType: MachineVersion,
        firmwareMetadatas: FirmwareMetadatas
    ): FirmwareMetadataV3? {
        // The match is an exact comparison of the machine name with the identifier string.
        val metasForMachine = firmwareMetadatas.metadatas.filter {
            it.machineName == machineType.identifier
        }

        // No match is a normal outcome and gives null, not an error.
        if (metasForMachine.isEmpty()) {
            return null
        }

        // If checkCondition returns despite duplicates, single() below throws
        // IllegalArgumentException.
        checkCondition(
            metasForMachine.size == 1,
            "Received more than one firmware metadata for machine ${machineType.identifier}"
        )

        return metasForMachine.single()
    }
}
