/*
 * Holds a four-part numeric version that is compared part by part and is parsed from dot-separated
 * text.
 */
package com.brirevik.spire.firmware.data

import timber.log.Timber

// Versions should be in the format {major}.{minor}.{patch}.{build}
data class FirmwareVersion(
    val major: Int,
    val minor: Int,
    val patch: Int,
    val build: Int
) : Comparable<FirmwareVersion> {

    override fun compareTo(other: FirmwareVersion): Int {
        val majorResult = major.compareTo(other.major)
        val minorResult = minor.compareTo(other.minor)
        val patchResult = patch.compareTo(other.patch)
        val buildResult = build.compareTo(other.build)

        return when {
            majorResult != 0 -> majorResult
            minorResult != 0 -> minorResult
            patchResult != 0 -> patchResult
            buildResult != 0 -> buildResult
            else -> 0
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || (other is FirmwareVersion &&
                major == other.major &&
                minor == other.minor &&
                patch == other.patch &&
                build == other.build)

    /**
     * Combines all four parts with the multiply-by-31 scheme, so versions that are equal under
     * equals also get equal hashes.
     */
    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        result = 31 * result + build.hashCode()
        return result
    }

    companion object {
        fun parse(versionString: String): FirmwareVersion? {
            val versionCodes = versionString.split(".").map { it.toIntOrNull() }.filterNotNull()
            // Fewer than four numbers, such as "1.2.3", give null after a warning instead of
            // throwing.
            if (versionCodes.count() < 4) {
                Timber.w("Invalid version $versionString")
                return null
            }
            return FirmwareVersion(
                major = versionCodes[0],
                minor = versionCodes[1],
                patch = versionCodes[2],
                build = versionCodes[3]
            )
        }
    }
}
