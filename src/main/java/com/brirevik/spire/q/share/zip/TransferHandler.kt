package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.FileTransferUtils
import com.brirevik.spire.common.utils.FileTransferUtils.FileTransferResult
import com.brirevik.spire.common.utils.FileTransferUtils.TransferError
import com.brirevik.spire.common.utils.ProgressCollector
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.sharing.state.ShareError
import kotlinx.coroutines.cancel
import timber.log.Timber
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext

/**
 * A handler to download project files from the remote device to local storage.
 */
class TransferHandler(private val stepListener: StepListener,
                      private val fileSystemUtils: FileSystemUtils,
                      private val fileTransferClient: AudioFileLoader) : StepHandler{

    /**
     * Transfers all those files in [shareStepData] from the location on disk that they are on
     * the remote device to the local sharing directory.
     */
    suspend fun transfer(shareStepData: ShareStepData) {
        // Only cancellation is caught here and reported as onCanceled. Any other exception reaches
        // the caller.
        try {
            // An empty list fails at once, so onSuccess is never reported with no transferred
            // files.
            if (shareStepData.remoteFilePaths.isEmpty()) {
                zerror("We need to have a path in order to transfer")
                stepListener.onFailure(ShareError.TransferFailed(TransferError.UnknownFailure()))
                return
            }

            // Files are transferred into the sharing directory.
            val destinationDir = File(fileSystemUtils.getCacheDirectory(), "share")
            val destinationExists: Boolean? = destinationDir.exists()
            if (destinationExists == null) {
                zerror("The destination path must exist for transfer to take place")
                return
            }

            // Holds the local paths of files that downloaded successfully, in the order of
            // remoteFilePaths.
            val localFiles = mutableListOf<String>()

            // zeroBasedIndex and totalFiles let ProgressCollector turn one file's progress into
            // progress across the whole list.
            shareStepData.remoteFilePaths.forEachIndexed { zeroBasedIndex, remoteFilePath ->
                val totalFiles = shareStepData.remoteFilePaths.size

                val transferResult = FileTransferUtils.getFile(fileTransferClient,
                        remoteFilePath,
                        destinationDir){ progress ->
                    val actualProgress = ProgressCollector.calculateProgress(progress, zeroBasedIndex, totalFiles)
                    stepListener.onProgress(actualProgress)
                }

                // A failed file reports onFailure and ends the transfer, so onSuccess is not
                // sent afterwards.
                handleTransferResult(transferResult, localFiles)
                if (transferResult is FileTransferResult.Failed) return

                // Even if the result is success, we just want to keep iterating. There's
                // nothing to do after.
            }

            // Give listener the original list of local files + the new transferred files.
            val localFilePaths = shareStepData.localFilePaths.toMutableList()
            // Incoming local paths come first, then the transferred files. remoteFilePaths are not
            // passed on.
            localFilePaths.addAll(localFiles)
            val shareStepDataOutput = ShareStepData(projectMetadataPath = shareStepData.projectMetadataPath,
                    localFilePaths = localFilePaths)
            stepListener.onSuccess(shareStepDataOutput)
        } catch (e: CancellationException) {
            // Also reached when a Canceled transfer result cancels the job, once the next
            // cancellable suspension point throws.
            Timber.w("Sharing file transfer job canceled")
            stepListener.onCanceled()
        }
    }

    /**
     * Interprets [transferResult], adding the newly downloaded file to [localFiles] if
     * successful.
     */
    private suspend fun handleTransferResult(transferResult: FileTransferResult, localFiles: MutableList<String>) {
        when(transferResult) {
            is FileTransferResult.Canceled -> {
                // Canceling the context does not stop the current iteration by itself. It takes
                // effect at the next cancellable suspension point.
                Timber.d("Received a canceled file transfer result, canceling job")
                // This should end up canceling the nested loop.
                coroutineContext.cancel()
            }
            is FileTransferResult.Succeeded -> {
                // Stores the path of the downloaded local file, not the remote path.
                localFiles.add(transferResult.file.path)
            }
            is FileTransferResult.Failed -> {
                // A failed file sends an onFailure call.
                val failureResult = mapTransferError(transferResult.error)
                stepListener.onFailure(failureResult)
            }
        }
    }

    /**
     * Map from a file transfer error to the [ShareError] our listener is expecting.
     */
    private fun mapTransferError(transferError: TransferError): ShareError {
        return when(transferError) {
            // A remote error with code 13 means the device ran out of space.
            is TransferError.RemoteFailure -> {
                // A null remoteError falls through to TransferFailed because of the safe call.
                if (transferError.remoteError?.version == 13)
                    ShareError.NotEnoughDeviceSpace
                else ShareError.TransferFailed(transferError)
            }
            else -> ShareError.TransferFailed(transferError)
        }
    }
}
