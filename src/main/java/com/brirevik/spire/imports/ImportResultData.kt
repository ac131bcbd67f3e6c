/*
 * Gathers the optional details of one import, each defaulting to null. Source, filename, download
 * uri and link metadata are fixed when it is built. File type, size, duration, track count and
 * project ids are var, so they can be set later.
 */
package com.brirevik.spire.imports

import android.net.Uri

data class ImportResultData(
        val importActionSource: ImportActionSource? = null,
        val audioFilename: String? = null,
        var fileType: FileTypeResult? = null,
        var fileSizeMB: Double? = null,
        var duration: Float? = null,
        var numberOfTracks: Int? = null,
        var projectId: String? = null,
        var originProjectId: String? = null,
        val downloadUri: Uri? = null,
        val externalLinkMetadata: String? = null
)
