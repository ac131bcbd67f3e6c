/*
 * Downloads one URI at a time into a file on a background coroutine, publishes a DownloadState and
 * a 0..1 progress through observable values, and reports the outcome to a callback on the main
 * thread. downloadFile launches the job, which first waits for any earlier job and then calls
 * downloadSynchronously. That method clears the old files, checks the HTTP status, the content
 * length and the free space, streams the body into a shared temp file and renames it onto the
 * target. A null DownloadResult means success. cancelDownload cancels the job, and the stream loop
 * notices this through isActive between chunks.
 */
package com.brirevik.spire.common.network

import android.net.Uri
import android.os.StatFs
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import timber.log.Timber
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.min

class FileDownloader(fileSystemUtils: FileSystemUtils,
                     private val okHttpClientBuilder: OkHttpClient.Builder) {

    /**
     * Every download uses this one fixed temp path, so two downloads must never write at the same
     * time.
     */
    private val tempFile = File(fileSystemUtils.tempDirectory(), "download.temp")

    /**
     * Starts Idle. markPreparing can set Preparing from outside, and each download returns it to
     * Idle when it finishes or is cancelled.
     */
    private val stateProperty = BehaviorValue<DownloadState>(DownloadState.Idle)
    val state: ReadableValue<DownloadState> = stateProperty

    private val progressProperty = BehaviorValue(0f)
    val progress: ReadableValue<Float> = progressProperty

    /**
     * Null until the first download starts. It is kept after completion so the next download can
     * join it.
     */
    private var downloadJob: Job? = null

    enum class DownloadState {
        Downloading,
        Idle,
        Preparing
    }

    sealed class DownloadResult {
        object Cancelled : DownloadResult()
        object Failed : DownloadResult()
        data class InsufficientDiskSpace(val bytesNeeded: Long, val bytesAvailable: Long) : DownloadResult()
        object InvalidRequest : DownloadResult()
    }

    /**
     * Deletes the temp file and the target if they exist, and returns true when nothing existed.
     * `all` stops at the first failed delete, so if the temp file cannot be deleted the target is
     * left untouched.
     */
    private fun deleteExistingFiles(targetFile: File): Boolean {
        return listOf(tempFile, targetFile).filter { it.exists() }.all {
            it.delete().also { success ->
                if (!success) {
                    zerror("Failed to delete file $it")
                }
            }
        }
    }

    private fun setProgress(progress: Float) {
        progressProperty.setValue(progress)
    }

    private fun setState(state: DownloadState) {
        stateProperty.setValue(state)
    }

    /**
     * Sets Idle at once without waiting for the job to stop. The job also sets Idle and reports
     * Cancelled when it unwinds.
     */
    fun cancelDownload() {
        downloadJob?.cancel()
        setState(DownloadState.Idle)
    }

    fun downloadFile(uri: Uri, destinationFile: File, completion: (destinationFile: File?, error: DownloadResult?) -> Unit) {
        Timber.d("Downloading file from $uri to $destinationFile")

        // A job that is being cancelled no longer counts as active, so a new download may start
        // while the old one is still unwinding. That case is handled by joining it below.
        if (downloadJob?.isActive == true) {
            zerror("Download cannot be started if one is already in progress")
            return
        }

        // Set before launching so observers see the change immediately.
        setState(DownloadState.Downloading)
        setProgress(0f)
        val previousJob = downloadJob
        downloadJob = GlobalScope.launch (Dispatchers.IO) {

            try {
                // Waits for a cancelled earlier job so the two never write the temp file together.
                // That job sets Idle late, so the next two lines overwrite it.
                previousJob?.join()
                setState(DownloadState.Downloading)
                setProgress(0f)
                val downloadResult = downloadSynchronously(uri, destinationFile)
                val downloadedFile = if (downloadResult == null) destinationFile else null

                setState(DownloadState.Idle)

                // If the job was cancelled after downloadSynchronously returned, entering
                // withContext throws CancellationException, and the caller gets Cancelled instead.
                withContext(Dispatchers.Main) { completion(downloadedFile, downloadResult) }
            } catch (e: CancellationException) {
                setState(DownloadState.Idle)
                // NonCancellable lets the completion still reach the main thread even though this
                // coroutine is cancelled.
                withContext(NonCancellable + Dispatchers.Main) { completion(null, DownloadResult.Cancelled) }
            }
        }
    }

    fun markPreparing() {
        setState(DownloadState.Preparing)
    }

    /**
     * Returns null on success, with the file at targetFile; otherwise returns the reason.
     * Cancelling the calling coroutine stops the transfer between chunks.
     */
    internal suspend fun downloadSynchronously(uri: Uri, targetFile: File): DownloadResult? = coroutineScope {
        if (!deleteExistingFiles(targetFile)) {
            zerror("Failed to delete $tempFile and $targetFile")
            return@coroutineScope DownloadResult.Failed
        }

        // A URI string that cannot be parsed makes the builder throw, and this is reported as
        // InvalidRequest rather than Failed.
        val request = try {
            Request.Builder()
                    .url(uri.toString())
                    .build()
        } catch (e: Exception) {
            Timber.e(e, "Error building request")
            return@coroutineScope DownloadResult.InvalidRequest
        }

        var bufferedSink: BufferedSink? = null
        var response: Response? = null
        try {
            // execute blocks the thread, which is why downloadFile runs on Dispatchers.IO. A new
            // client is built from the builder on every call.
            response = okHttpClientBuilder.build().newCall(request).execute()
            if (!response.isSuccessful) {
                Timber.w("Download from $uri failed with status ${response.code}")
                return@coroutineScope DownloadResult.Failed
            }

            response.body?.let { responseBody ->

                val expectedContentLength = responseBody.contentLength()
                // OkHttp reports -1 when the length is unknown. That value passes both this check
                // and the space check, and only turns off progress updates.
                if (expectedContentLength == 0L) {
                    Timber.w("Content length for $uri was 0")
                    return@coroutineScope DownloadResult.Failed
                }
                val statFs = StatFs(targetFile.parent)
                val availableBytes = statFs.availableBytes
                if (expectedContentLength > availableBytes) {
                    Timber.w("Not enough space to download file. Needs $expectedContentLength. Available $availableBytes")
                    return@coroutineScope DownloadResult.InsufficientDiskSpace(expectedContentLength, availableBytes)
                }
                val bufferedSource = responseBody.source()
                bufferedSink = tempFile.sink().buffer()
                val bufferSize = 8192L

                var bytesWritten = 0L

                while (!bufferedSource.exhausted()) {
                    // exhausted() has just buffered at least one byte, so each step writes between
                    // 1 and 8192 bytes.
                    val writeAmount = min(bufferedSource.buffer.size, bufferSize)
                    bufferedSink!!.write(bufferedSource, writeAmount)
                    bytesWritten += writeAmount
                    if (expectedContentLength > 0) {
                        // Example: with 20000 bytes expected, two full chunks give 16384 / 20000 =
                        // 0.8192.
                        setProgress(bytesWritten.toFloat() / expectedContentLength)
                    }
                    bufferedSink?.emit()
                    // Cancellation is checked only between chunks, so a read that blocks delays
                    // it.
                    if (!isActive) {
                        return@coroutineScope DownloadResult.Cancelled
                    }
                }
                // Moving the file from the temp path means targetFile appears only after the whole
                // body has been written.
                if (tempFile.renameTo(targetFile)) {
                    //We successfully downloaded and moved the file so return null
                    return@coroutineScope null
                } else {
                    zerror("Failed to rename $tempFile to $targetFile")
                    return@coroutineScope DownloadResult.Failed
                }
            }
        } catch (e: Exception) {
            Timber.w("Download failed with $e")
            // On any exception both files are removed, so no partial download is left at either
            // path.
            checkCondition(deleteExistingFiles(targetFile), "Failed to delete $tempFile and $targetFile")
            return@coroutineScope DownloadResult.Failed
        } finally {
            // Runs on every exit, including the early returns above, so the sink and the response
            // are closed whatever the outcome.
            try {
                bufferedSink?.flush()
                bufferedSink?.close()
            } catch (e: Exception) {
                zerror("Failed to flush and close sink for file $targetFile: $e")
            }

            try {
                response?.close()
            } catch (e: Exception) {
                zerror("Failed to close response $response: $e")
            }
        }

        // Reached only when the successful response had no body.
        Timber.w("Failed to download: no response from $uri")
        DownloadResult.Failed
    }
}
