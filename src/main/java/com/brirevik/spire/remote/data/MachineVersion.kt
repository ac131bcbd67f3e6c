package com.brirevik.spire.remote.data

import com.brirevik.spire.remote.command.MachineNameParser

/**
 * Represents the 'version' of a remote machine (e.g. tonos).
 */
sealed class MachineVersion(open val revision: Int) {
    companion object Parser {
        fun parse(machineName: String): MachineVersion? =
            MachineNameParser.parseMachineName(machineName)
    }

    /**
     * A concatenated form of the machine type and the revision.
     */
    val identifier: String
        get() = "$familyName-r$revision"

    /**
     * A lowercase identifier for this machine family.
     */
    val familyName: String
        get() = when (this) {
            is Ion -> "ion"
            is Tonos -> "tonos"
            is Gamut -> "gamut"
        }

    /**
     * The when in familyName is exhaustive over this sealed type, so any new subclass needs a
     * branch there. For example, Tonos(2).identifier is "tonos-r2".
     */
    data class Ion(override val revision: Int) : MachineVersion(revision)
    data class Tonos(override val revision: Int) : MachineVersion(revision)
    data class Gamut(override val revision: Int) : MachineVersion(revision)
}
