/*
 * Turns a content URI into an import filter by reading its MIME type and file-name extension. The
 * MIME type is preferred when some filter accepts it, and the extension is the fallback.
 */
package com.brirevik.spire.q.importing

import android.content.Context
import android.net.Uri
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import java.util.Locale
import javax.inject.Inject

class ImportIdentifierResolver @Inject constructor(
    private val context: Context,
    private val fileSystemUtils: FileSystemUtils,
) {
    fun resolveFromUri(uri: Uri): ImportFilter? {
        val mimeType = context.contentResolver.getType(uri)
        if (mimeType == null) {
            zerror("Could not get mime type for uri")
            return null
        }

        // A missing file name gives null. A name without a dot gives the whole name, lowercased,
        // as the extension.
        val extension = fileSystemUtils.resolveFileName(uri)?.substringAfterLast('.')?.lowercase(Locale.getDefault()) ?: return null
        val identifier = if (isMimeSupported(mimeType, extension)) {
            ImportIdentifier.MimeType(mimeType)
        } else {
            ImportIdentifier.Extension(extension)
        }
        return resolveFilter(identifier, extension)
    }

    /**
     * Audio is tried before SpireFilter. A MIME identifier can only match Audio, and an extension
     * identifier can only match SpireFilter.
     */
    fun resolveFilter(identifier: ImportIdentifier, extension: String): ImportFilter? = when {
        ImportFilter.Audio(extension).accepts(identifier) ->
            ImportFilter.Audio(extension)
        ImportFilter.SpireFilter.accepts(identifier) ->
            ImportFilter.SpireFilter
        else -> null
    }

    fun isMimeSupported(mimeType: String?, extension: String): Boolean {
        if (mimeType == null) return false
        return resolveFilter(ImportIdentifier.MimeType(mimeType), extension) != null
    }
}
