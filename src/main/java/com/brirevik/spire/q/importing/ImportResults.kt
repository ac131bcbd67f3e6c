/*
 * Builds pairs of a share progress value and result data for imports that don't succeed: an
 * unsupported file type, a failed download, or a cancelled download. Each function fills only the
 * result fields its case can supply.
 */
package com.brirevik.spire.q.importing

import android.net.Uri
import com.brirevik.spire.analytics.data.ShareProgress
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.imports.FileTypeResult
import com.brirevik.spire.imports.ImportActionSource
import com.brirevik.spire.imports.ImportFailure
import com.brirevik.spire.imports.ImportResultData
import com.brirevik.spire.export.internal.TransferPlusDownloader

object ImportResults {
    fun importResult(
        importActionSource: ImportActionSource,
        importUri: Uri,
        fileSystemUtils: FileSystemUtils
    ): Pair<ShareProgress, ImportResultData> {
        // The progress message is always the unsupported-file-type message, whatever the source.
        val progress: ShareProgress =
            ShareProgress.ProgressValue(ImportFailure.UnsupportedFileTypeFailure.message)
        // Despite the name, this holds the text after the last dot, so "song.xyz" gives "xyz". A
        // name with no dot gives the whole name. An unresolved name leaves fileType null.
        val fileBaseName = fileSystemUtils.resolveFileName(importUri)?.substringAfterLast('.')
        val result = ImportResultData(
            importActionSource = importActionSource,
            fileType = fileBaseName?.let(FileTypeResult::Unsupported),
        )
        return Pair(progress, result)
    }

    fun failureResult(
        downloadFailure: TransferPlusDownloader.DownloadFailure
    ): Pair<ShareProgress, ImportResultData> {
        val progress: ShareProgress = ShareProgress.ProgressValue(downloadFailure.message)
        // Failures always count as external-link imports. The download URI and metadata become
        // null when the failure carries no URI data.
        val result = ImportResultData(
            importActionSource = ImportActionSource.EXTERNAL_LINK,
            downloadUri = downloadFailure.downloadUriData?.downloadUri,
            externalLinkMetadata = downloadFailure.downloadUriData?.analyticsMetadata
        )
        return Pair(progress, result)
    }

    fun cancelledResult(
        downloadCancellationData: TransferPlusDownloader.DownloadCancellationData
    ): Pair<ShareProgress, ImportResultData> {
        // Cancellation reports the error state with no message, unlike failures. Its URI data is
        // non-null here, so both fields are read directly.
        val progress: ShareProgress = ShareProgress.ProgressError
        val result = ImportResultData(
            importActionSource = ImportActionSource.EXTERNAL_LINK,
            downloadUri = downloadCancellationData.downloadUriData.downloadUri,
            externalLinkMetadata = downloadCancellationData.downloadUriData.analyticsMetadata
        )
        return Pair(progress, result)
    }

}
