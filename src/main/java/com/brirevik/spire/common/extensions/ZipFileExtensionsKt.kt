/*
 * Sums every entry's uncompressed size, closing the zip afterwards so it can't be read again; any
 * exception is logged and yields null.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror
import java.util.zip.ZipFile

fun ZipFile.getUncompressedSizeInBytes() = try {
    this.use { zip ->
        var totalSize = 0L
        for (entry in zip.entries().asSequence()) {
            totalSize += entry.size
        }
        totalSize
    }
} catch (e: Exception) {
    zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
    null
}
