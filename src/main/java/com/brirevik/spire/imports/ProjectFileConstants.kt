/*
 * Holds fixed byte signatures and image sizes for project files. Each value is stored privately
 * and read through a top-level property that has only a getter.
 */
package com.brirevik.spire.imports

import android.util.Size

private val ZIP_HEADER_BYTES = byteArrayOf(80, 75, 3, 4)
val zipHeaderBytes
    get() = ZIP_HEADER_BYTES

private val PROJECT_MAGIC_BYTES = byteArrayOf(115, 80, 105, 82)
val projectMagicBytes
    get() = PROJECT_MAGIC_BYTES

private val THUMBNAIL_SIZE = Size(1080, 1080)
val thumbnailSize
    get() = THUMBNAIL_SIZE

private val MINIMUM_SIZE = Size(1, 1)
val minimumSize
    get() = MINIMUM_SIZE
