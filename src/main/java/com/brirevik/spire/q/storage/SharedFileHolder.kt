/*
 * Holds one mutable process-wide file reference, null until something assigns it.
 */
package com.brirevik.spire.q.storage

import java.io.File

object SharedFileHolder {
    var file: File? = null
}
