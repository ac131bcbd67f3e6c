/*
 * Maps each server environment to its URL subpath, and fromSubpath returns null for any text other
 * than the two known subpaths.
 */
package com.brirevik.spire.firmware.data

enum class ServerEnvironment(val subpath: String) {
    Staging(subpath = "staging"),
    Scratch(subpath = "scratch");

    companion object {
        fun fromSubpath(urlSubpath: String): ServerEnvironment? =
            if (urlSubpath == Staging.subpath) Staging
            else if (urlSubpath == Scratch.subpath) Scratch
            else null
    }
}
