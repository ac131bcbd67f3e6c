/*
 * Turns a dotted API version string into a RemoteApiVersion, logging through zerror and returning
 * null when the text cannot be read.
 */
package com.brirevik.spire.remote.command

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.remote.data.RemoteApiVersion

object ApiVersionParser {
    fun parseApiVersion(apiVersionString: String): RemoteApiVersion? {
        // Only the first two dot-separated parts are read, so "2.5.1" gives major 2 and minor 5,
        // while "2" alone has no minor and returns null.
        val components = apiVersionString.split(".")
        val majorString = components.getOrNull(0) ?: run {
            zerror("API version string $apiVersionString did not contain major version")
            return null
        }

        val minorString = components.getOrNull(1) ?: run {
            zerror("API version string $apiVersionString did not contain minor version")
            return null
        }

        return try {
            val major = majorString.toInt()
            val minor = minorString.toInt()
            RemoteApiVersion(major, minor)
        } catch (e: Exception) {
            zerror("Could not convert major version string $majorString to an integer")
            null
        }
    }
}
