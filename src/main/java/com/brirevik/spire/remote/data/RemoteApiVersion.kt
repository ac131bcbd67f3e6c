package com.brirevik.spire.remote.data

import com.brirevik.spire.remote.command.ApiVersionParser

/**
 * Represents the version of a remote API
 */
class RemoteApiVersion(val major: Int, private val minor: Int) {
    companion object Parser {
        /**
         * Parses the [apiVersionString] into an API version instance.
         */
        fun parse(apiVersionString: String): RemoteApiVersion? =
            ApiVersionParser.parseApiVersion(apiVersionString)
    }

    /**
     * Returns true if both this major part of the API version instance matches [otherRemoteApiVersion]'s major.
     */
    fun isSameMajor(otherRemoteApiVersion: RemoteApiVersion): Boolean = major == otherRemoteApiVersion.major

    /**
     * Returns true if [otherRemoteApiVersion]'s minor is newer than this instance's minor.
     */
    fun hasNewerMinor(otherRemoteApiVersion: RemoteApiVersion): Boolean = otherRemoteApiVersion.minor > minor

    /**
     * For example, major 2 and minor 5 give "2.5".
     */
    override fun toString(): String = "$major.$minor"

    /**
     * Two versions are equal only when both major and minor match, the same fields that hashCode
     * uses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is RemoteApiVersion
                && major == other.major
                && minor == other.minor

    }

    /**
     * For example, version 2.5 hashes to 31 * 2 + 5 = 67.
     */
    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        return result
    }
}
