package com.brirevik.spire.common.utils

import com.brirevik.spire.common.extensions.round
import kotlin.math.ceil

/**
 * Converts file sizes using a base 10 system,
 * i.e. 1 MB = 1000000 bytes
 */
object FileSizeFormatter {
    fun toMegabytesCeil(bytes: Long): Int {
        return ceil(bytes / 1_000_000.0).toInt()
    }

    fun toMegabytesPrecise(bytes: Long): Double {
        return (bytes / 1_000_000.0).round(1)
    }
}
