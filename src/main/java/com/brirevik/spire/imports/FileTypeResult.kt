/*
 * Classifies an import file as either a supported ImportFilter or an unsupported file, keeping its
 * extension string.
 */
package com.brirevik.spire.imports

import com.brirevik.spire.q.importing.ImportFilter

sealed class FileTypeResult {
    data class Supported(val importType: ImportFilter): FileTypeResult()
    data class Unsupported(val extension: String): FileTypeResult()
}
