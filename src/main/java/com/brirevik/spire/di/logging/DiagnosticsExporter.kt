/*
 * Builds one zip of diagnostics and hands the caller a FileProvider Uri for it. export stores the
 * callback and creates the temp directory. When no device is connected, the local log directory is
 * zipped into the temp directory and the whole temp directory is zipped into the share directory.
 * When a device is connected, the exporter waits on the transfer handler's state stream and
 * combines the logs once a remote file arrives. The callback receives either (uri, null) or (null,
 * result).
 */
package com.brirevik.spire.di.logging

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import com.brirevik.spire.R
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.ZipUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.di.logging.RemoteDiagnosticsTransferHandler.TransferState
import com.brirevik.spire.remote.ConnectionStatus

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

import java.io.File

/**
 * This class exports Android and Spire device diagnostics logs and zips them together.
 */
class DiagnosticsExporter(
        private val context: Context,
        private val fileSystemUtils: FileSystemUtils,
        private val remoteDiagnosticsTransferHandler: RemoteDiagnosticsTransferHandler,
        private val spireRemoteConnectionModel: ConnectionStatus
) {

    sealed class ExportResult {
        object Failed : ExportResult()
        object Cancelled : ExportResult()
    }

    /**
     * All three directories are resolved when the object is constructed, and the log directory is
     * created at that point if it is absent.
     */
    private val cacheDir = fileSystemUtils.getTempDirectory()
    private val publicShareDir = fileSystemUtils.getShareDirectory()
    private val logDir = fileSystemUtils.ensureExists(fileSystemUtils.resolveLogsDir())

    private var subscription: CompositeDisposable? = null

    private var callback: ((Uri?, ExportResult?) -> Unit)? = null

    /**
     * It supplies [Uri] and [ExportResult].
     */
    fun export(callback: (Uri?, ExportResult?) -> Unit) {
        this.callback = callback
        startExport()
    }

    private fun startExport() {
        fileSystemUtils.createTempDir()

        if (isNotConnected()) {
            // gatherLocalLogs already calls finish on failure, which clears callback, so the
            // finish here invokes nothing and the caller is notified only once.
            if (gatherLocalLogs() == null) {
                zerror("Failed to gather local logs")
                finish(ExportResult.Failed)
                return
            }
            shareCombinedLogs()
        } else {
            subscribeToRemoteTransfers()
            requestRemoteDiagnostics()
        }
    }

    private fun requestRemoteDiagnostics() {
        remoteDiagnosticsTransferHandler.startTransfer()
    }

    private fun subscribeToRemoteTransfers() {
        subscription = CompositeDisposable()
        // The held state is skipped: it is what an earlier transfer ended in.
        subscription?.add(remoteDiagnosticsTransferHandler.getState().stream.skip(1)
                .subscribe { state -> handleTransferState(state) })
    }

    private fun handleTransferState(state: TransferState) {
        when (state) {
            is TransferState.SucceededState -> onRemoteFileReceived(state.file)
            is TransferState.FailedState -> {
                // A failed remote transfer is reported as Cancelled, not Failed. Other states,
                // such as in-progress ones, are ignored.
                finish(ExportResult.Cancelled)
            }
            else -> {}
        }
    }

    private fun onRemoteFileReceived(file: File) {
        fileSystemUtils.createShareDir()

        // The combined zip is built from the temp directory alone, so a remote file stored
        // anywhere else would be left out.
        if (file.parentFile != cacheDir) {
            zerror("Remote diagnostics are expected to be put into the temp directory")
            finish(ExportResult.Failed)
            return
        }

        if (gatherLocalLogs() == null) {
            zerror("Failed to gather local logs")
            finish(ExportResult.Failed)
            return
        }

        shareCombinedLogs()
    }

    private fun gatherLocalLogs(): File? {
        val localLogFile = File(cacheDir, "LocalDiagnostics.zip")

        if(!ZipUtils.zipDirectory(logDir, outputFile = localLogFile)) {
            zerror("Error gathering local logs into zip file")
            finish(ExportResult.Failed)
            return null
        }

        return localLogFile
    }

    private fun shareCombinedLogs() {
        // The output is written to the share directory, not the temp directory, so the zip never
        // includes itself; it holds LocalDiagnostics.zip, any remote file and anything else in the
        // temp directory.
        val combinedLogsFile = File(publicShareDir, "SpireDiagnostics.izo.ziplog")

        if(!ZipUtils.zipDirectory(directory = cacheDir, outputFile = combinedLogsFile)) {
            zerror("Error combing local and remote logs into one zip file")
            finish(ExportResult.Failed)
            return
        }

        val shareUri = createShareUri(combinedLogsFile)
        if (shareUri == null) {
            zerror("Failed to get Uri for combined diagnostics file")
            finish(ExportResult.Failed)
            return
        }

        // On success the callback is kept while the subscription is disposed.
        callback?.invoke(shareUri, null)
        disposeSubscription()
    }

    private fun createShareUri(file: File): Uri? {
        if (file.parentFile != publicShareDir) {
            zerror("File must already be in public share directory")
            return null
        }

        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for this authority.
        return try {
            FileProvider.getUriForFile(context, context.getString(R.string.file_provider), file)
        } catch (e: IllegalArgumentException) {
            Timber.e(e, "Bad file URI: $file")
            null
        }
    }

    private fun finish(result: ExportResult) {
        callback?.invoke(null, result)
        callback = null
        disposeSubscription()
    }

    private fun disposeSubscription() {
        subscription?.apply { dispose() }
        subscription = null
    }

    private fun isNotConnected() = !spireRemoteConnectionModel.isConnected()
}
