package com.brirevik.spire.common.utils

import java.io.File

/**
 * Directory the archive was unzipped into, plus an optional DiskResult; null means no error was
 * reported.
 */
data class UnzipResult(
    val outputDir: File,
    val unzipError: DiskResult? = null
)
