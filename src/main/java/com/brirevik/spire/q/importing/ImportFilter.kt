/*
 * Each filter wraps one identifier and accepts another only when both are the same subclass and
 * the wrapped one matches it.
 */
package com.brirevik.spire.q.importing

sealed class ImportFilter(private val identifier: ImportIdentifier) {
    fun accepts(importIdentifier: ImportIdentifier): Boolean =
        importIdentifier::class == identifier::class && identifier.matches(importIdentifier)

    object SpireFilter : ImportFilter(ImportIdentifier.Extension("spire"))
    data class Audio(val extension: String) : ImportFilter(ImportIdentifier.MimeType("audio/*"))
}
