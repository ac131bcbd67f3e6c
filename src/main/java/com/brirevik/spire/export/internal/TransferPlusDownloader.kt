/*
 * Receives project download links from an Android intent, the clipboard or Branch link JSON and
 * stages them in pending fields. Each link is promoted to activeDownloadUri, downloaded into a
 * temp file and passed to ProjectImporter. Intent and Branch links are only stored, so the
 * download starts on a later processPendingUris call. A clipboard link first publishes its
 * collection title and waits for acceptClipboardUri. Failures, cancellations and titles go out on
 * PublishProcessors, which do not replay earlier events to new subscribers.
 */
package com.brirevik.spire.export.internal

import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.context.di.ProjectDownloadUriData
import com.brirevik.spire.context.di.ProjectImportLinkHandler
import com.brirevik.spire.imports.ImportActionSource
import com.brirevik.spire.sharing.project.ProjectImporter
import com.brirevik.spire.common.network.FileDownloader
import com.brirevik.spire.network.util.isConnectedToSpireNetwork
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import timber.log.Timber
import java.io.File
import org.json.JSONObject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class TransferPlusDownloader @Inject constructor(
        private val downloadUtils: FileDownloader,
        private val fileSystemUtils: FileSystemUtils,
        private val projectImporter: ProjectImporter,
        private val wifiManager: WifiManager,
        private val transferPlusImportUtils: ProjectImportLinkHandler) {

    // A pending intent or clipboard URI makes the downloader report itself as busy.
    private var pendingIntentUri: Uri? = null
    /**
     * Filled from the clipboard by processPendingUris and cleared by clearPendingClipboard.
     */
    private var pendingClipboardUri: ProjectDownloadUriData? = null
    /**
     * Set by handleBranchData or acceptClipboardUri and consumed, then nulled, by
     * beginPendingImport.
     */
    private var pendingDownloadUri: ProjectDownloadUriData? = null
    /**
     * The link currently being downloaded. It is cleared on cancellation, on success and on the
     * Spire-network check, but kept after other failures so retryDownload can restart it.
     */
    private var activeDownloadUri: ProjectDownloadUriData? = null

    val downloadStatus = downloadUtils.state
    val downloadProgress = downloadUtils.progress
    private val failureSubject = PublishProcessor.create<DownloadFailure>()
    private val cancellationSubject = PublishProcessor.create<DownloadCancellationData>()

    val failures: Flowable<DownloadFailure> = failureSubject
    val cancellations: Flowable<DownloadCancellationData> = cancellationSubject

    data class DownloadCancellationData(val downloadUriData: ProjectDownloadUriData)

    /**
     * downloadUriData is null only for InvalidDownloadUri raised when no link could be parsed.
     */
    sealed class DownloadFailure(val message: String, val downloadUriData: ProjectDownloadUriData?) {
        data class ConnectedToSpireDevice(private val _downloadUriData: ProjectDownloadUriData)
            : DownloadFailure("Connected to Spire device", _downloadUriData)
        data class InsufficientDiskSpace(private val _downloadUriData: ProjectDownloadUriData)
            : DownloadFailure("Insufficient disk space", _downloadUriData)
        data class InvalidDownloadUri(private val _downloadUriData: ProjectDownloadUriData?)
            : DownloadFailure("Invalid download URI", _downloadUriData)
        data class Unknown(private val _downloadUriData: ProjectDownloadUriData)
            : DownloadFailure("Unknown download failure", _downloadUriData)
    }

    private val titleSubject = PublishProcessor.create<String>()
    val titles: Flowable<String> = titleSubject

    fun clearPendingClipboard() {
        pendingClipboardUri = null
        transferPlusImportUtils.clearClipboardIfImportUri()
    }

    /**
     * Handles at most one source per call, in this order: a staged Branch or accepted link, then
     * an intent URI, then the clipboard.
     */
    fun processPendingUris() {
        if (isDownloadOrImportRunning()) {
            Timber.w("Download or import already in progress. Ignoring.")
            return
        } else if (pendingDownloadUri != null) {
            beginPendingImport()
            return
        }

        // Then check for a Transfer+ URI received from an intent
        pendingIntentUri?.let {
            handleTransferPlusUri(it)
            pendingIntentUri = null
            return
        }

        // Check if a URI exists on the clipboard; if so, publish the title of the collection
        pendingClipboardUri = transferPlusImportUtils.getUriFromClipboard()
        pendingClipboardUri?.run {
            Timber.d("Found a Transfer + URI in the clipboard - $this")

            collectionTitle?.also {
                titleSubject.onNext(it)
            } ?: run {
                zerror("No collection title found in Transfer+ uri")
                failureSubject.onNext(DownloadFailure.InvalidDownloadUri(this))
                return
            }
        }
    }

    /**
     * Starts the download at once, without the running-download check that processPendingUris
     * makes.
     */
    fun acceptClipboardUri() {
        (pendingClipboardUri)?.also {
            pendingDownloadUri = it
            beginPendingImport()
            clearPendingClipboard()
        } ?: zerror("No unacknowledged pending clipboard uri data")
    }

    /**
     * Clearing the pending field keeps the next processPendingUris call from starting the same
     * link twice.
     */
    private fun beginPendingImport() {
        pendingDownloadUri?.also {
            activeDownloadUri = it
            pendingDownloadUri = null
            startDownload()
        } ?: run {
            zerror("Need a valid uri data to download and import")
            failureSubject.onNext(DownloadFailure.InvalidDownloadUri(null))
        }
    }

    /**
     * Refuses to download while on the Spire network. Every download writes to the same path in
     * tempDir.
     */
    private fun startDownload() {
        activeDownloadUri?.also {
            connectedStatusFor(it)?.also { failure ->
                activeDownloadUri = null
                failureSubject.onNext(failure)
                return
            }

            val downloadFile = File(fileSystemUtils.tempDir, TEMP_DOWNLOAD_FILE_NAME)
            downloadUtils.downloadFile(it.downloadUri, downloadFile) { file, throwable ->
                onDownloadFinished(it, file, throwable)
            }
        } ?: run {
            zerror("Cannot download current without uri data")
            return
        }
    }

    /**
     * Returns ConnectedToSpireDevice when the Wi-Fi manager reports the Spire network, and null
     * otherwise, meaning the download may proceed.
     */
    private fun connectedStatusFor(uriData: ProjectDownloadUriData): DownloadFailure? {
        if (isDeviceOnWifi()) {
            return DownloadFailure.ConnectedToSpireDevice(uriData)
        }
        return null
    }

    private fun isDeviceOnWifi(): Boolean {
        return wifiManager.isConnectedToSpireNetwork()
    }

    /**
     * Busy means the downloader state is Downloading or the importer state is Importing.
     */
    private fun isDownloadOrImportRunning(): Boolean {
        return downloadStatus.value == FileDownloader.DownloadState.Downloading
                || projectImporter.state.value is ProjectImporter.ImportState.Importing
    }

    /**
     * pendingDownloadUri and activeDownloadUri are not counted here.
     */
    private fun hasPendingUri(): Boolean {
        return pendingIntentUri != null || pendingClipboardUri != null
    }

    private fun isPreparing(): Boolean {
        return downloadStatus.value == FileDownloader.DownloadState.Preparing
    }

    /**
     * The third parameter is a DownloadResult. Cancelled publishes a cancellation. A file with a
     * null result starts the import. Any other pair becomes a failure, so a file that arrives with
     * InsufficientDiskSpace is reported as InsufficientDiskSpace and is not imported.
     */
    private fun onDownloadFinished(uriData: ProjectDownloadUriData, downloadedFile: File?, throwable: FileDownloader.DownloadResult?) {
        if (throwable is FileDownloader.DownloadResult.Cancelled) {
            activeDownloadUri = null
            cancellationSubject.onNext(DownloadCancellationData(uriData))
            return
        } else if (downloadedFile != null && throwable == null) {
            // Success
            activeDownloadUri = null
            projectImporter.importProjectFile(Uri.fromFile(downloadedFile), ImportActionSource.EXTERNAL_LINK, uriData)
            return
        } else {
            val failure = if (throwable is FileDownloader.DownloadResult.InsufficientDiskSpace) {
                DownloadFailure.InsufficientDiskSpace(uriData)
            } else if (throwable == FileDownloader.DownloadResult.InvalidRequest) {
                DownloadFailure.InvalidDownloadUri(uriData)
            } else {
                DownloadFailure.Unknown(uriData)
            }

            failureSubject.onNext(failure)
        }
    }

    /**
     * Only stores the URI from the intent; the download begins on the next processPendingUris.
     */
    fun handleIntent(intent: Intent) {
        if (isDownloadOrImportRunning()) {
            Timber.w("Attempting to download a Transfer+ file with another download and import in progress. Ignoring.")
            return
        }

        // Make sure it's the right kind of intent
        if (!transferPlusImportUtils.isImportIntent(intent)) {
            zerror("Must be a Transfer+ import intent")
            return
        }

        Timber.d("Preparing to download and import project with intent $intent")

        intent.data?.also {
            pendingIntentUri = it
        } ?: zerror("Expected URI in Transfer+ import intent")
    }

    /**
     * Parses the link and starts it directly as the active download, without going through
     * pendingDownloadUri.
     */
    private fun handleTransferPlusUri(uri: Uri?) {
        uri?.also {
            transferPlusImportUtils.parseImportUri(it)?.also {
                activeDownloadUri = it
                startDownload()
            } ?: run {
                Timber.w("Could not retrieve download URI from Transfer+ import URI $uri")
                failureSubject.onNext(DownloadFailure.InvalidDownloadUri(null))
                return
            }
        } ?: run {
            zerror("Should have a pending Uri at this point")
            failureSubject.onNext(DownloadFailure.InvalidDownloadUri(null))
        }
    }

    /**
     * Preparing also counts as busy, and cancelCurrentDownload sets that state.
     */
    fun isBusy(): Boolean {
        return hasPendingUri() || isDownloadOrImportRunning() || isPreparing()
    }

    /**
     * Only moves the downloader into its preparing state, and activeDownloadUri stays as it was.
     */
    fun cancelCurrentDownload() {
        downloadUtils.markPreparing()
    }

    /**
     * Stores the parsed link for the next processPendingUris call; unparseable JSON publishes
     * InvalidDownloadUri(null).
     */
    fun handleBranchData(jsonObject: JSONObject) {
        if (isDownloadOrImportRunning()) {
            Timber.w("Attempting to download a Transfer+ file with another download or import in progress. Ignoring.")
            return
        }

        transferPlusImportUtils.parseBranchLinkData(jsonObject)?.also {
            pendingDownloadUri = it
        } ?: run {
            Timber.w("Could not retrieve download URI from Branch JSONObject $jsonObject")
            failureSubject.onNext(DownloadFailure.InvalidDownloadUri(null))
            return
        }
    }

    /**
     * Does nothing while a download is running. Otherwise it drops the staged link and asks the
     * downloader to cancel.
     */
    fun abandonPendingDownload() {
        if (downloadStatus.value == FileDownloader.DownloadState.Downloading) {
            Timber.d("Already downloading, don't interrupt")
            return
        }

        pendingDownloadUri = null
        downloadUtils.cancelDownload()
    }

    /**
     * Reuses activeDownloadUri. When a cancel, success or Spire-network failure has already
     * cleared it, this only logs an error.
     */
    fun retryDownload() {
        startDownload()
    }

    companion object {

        const val TEMP_DOWNLOAD_FILE_NAME = "downloadedProject.temp"
    }
}
