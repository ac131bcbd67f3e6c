package com.brirevik.spire.q.importing

import androidx.core.content.MimeTypeFilter

sealed class ImportIdentifier(private val value: String) {
    data class Extension(val extension: String) : ImportIdentifier(extension)
    data class MimeType(val mimeType: String) : ImportIdentifier(mimeType)

    fun matches(importIdentifier: ImportIdentifier): Boolean {
        return if (this is MimeType) {
            MimeTypeFilter.matches(importIdentifier.value, value)
        } else {
            importIdentifier.value == value
        }
    }
}
