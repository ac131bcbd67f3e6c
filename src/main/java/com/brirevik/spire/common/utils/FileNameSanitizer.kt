/*
 * Takes the last path segment of a URL, and turns colons and slashes into underscores.
 */
package com.brirevik.spire.common.utils

import java.io.File
import java.net.URL

object FileNameSanitizer {
    fun fileNameOf(url: URL): String {
        return File(url.path).name
    }

    fun sanitizeFileName(string: String): String {
        return string.replace("[:/\\\\]".toRegex(), "_")
    }
}
