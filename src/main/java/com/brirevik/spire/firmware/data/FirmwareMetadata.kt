package com.brirevik.spire.firmware.data

import java.net.URL

interface FirmwareMetadata {
    val name: String
    val version: String
    val checksum: String
    val sizeBytes: Long
    /**
     * Nullable; when it is null, fileName() also returns null.
     */
    val url: URL?
}
