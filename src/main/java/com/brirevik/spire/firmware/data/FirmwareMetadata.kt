/*
 * Declares the firmware release data that update checks read from.
 */
package com.brirevik.spire.firmware.data

import java.net.URL

interface FirmwareMetadata {
    val releaseNotes: String
    val version: String
    val sha1: String
    val sizeBytes: Long
    val url: URL?
}
