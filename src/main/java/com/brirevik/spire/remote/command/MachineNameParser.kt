/*
 * Reads a machine name shaped like prefix-rN into a MachineVersion, taking the variant from the
 * prefix and the revision from the number after "r"; any other shape is logged through zerror and
 * gives null.
 */
package com.brirevik.spire.remote.command

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.remote.data.MachineVersion

object MachineNameParser {

    fun parseMachineName(machineName: String): MachineVersion? {
        val machineNameComponents = machineName.split("-")
        // Exactly one hyphen is allowed, so "gamut-r3" passes while "gamut-sim-r3" is rejected.
        if (machineNameComponents.size != 2) {
            zerror("Received unexpected machine name format $machineName")
            return null
        }

        // Splitting "r3" on "r" gives ["", "3"], so element 1 is the revision text; a suffix with
        // no "r" has no element 1.
        val revisionComponents = machineNameComponents[1].split("r")
        val revisionString = revisionComponents.getOrNull(1) ?: run {
            zerror("Could not get revision int string from ${machineNameComponents[1]}")
            return null
        }
        val revisionInt = revisionString.toIntOrNull() ?: run {
            zerror("Could not convert revision int string $revisionString to int")
            return null
        }

        val machineNamePrefix = machineNameComponents.first()
        // The simulator prefix "gamutsim" maps to the same Gamut variant as "gamut".
        return when (machineNamePrefix) {
            "gamut" -> MachineVersion.Gamut(revisionInt)
            "gamutsim" -> MachineVersion.Gamut(revisionInt)
            "tonos" -> MachineVersion.Tonos(revisionInt)
            "ion" -> MachineVersion.Ion(revisionInt)
            else -> {
                zerror("Received unexpected machine name prefix $machineNamePrefix")
                return null
            }
        }
    }

}
