/*
 * Adds helpers on firmware metadata that derive a file name, a rounded-up megabyte size and a
 * check against the device version.
 */
package com.brirevik.spire.firmware.data

import com.brirevik.spire.common.utils.FileNameSanitizer
import com.brirevik.spire.common.utils.FileSizeFormatter
import com.brirevik.spire.common.utils.VersionComparator

fun FirmwareMetadata.fileName(): String? = url?.let { FileNameSanitizer.fileNameOf(it) }

fun FirmwareMetadata.sizeMB(): Int = FileSizeFormatter.toMegabytesCeil(sizeBytes)

/**
 * True when the metadata version is newer than the given device version string.
 */
fun FirmwareMetadata.isVersionGreaterThanSpireDeviceVersion(spireDeviceModusAppVersion: String): Boolean =
    VersionComparator.isNewerVersion(version, spireDeviceModusAppVersion)
