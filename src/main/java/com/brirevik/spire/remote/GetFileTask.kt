/*
 * Downloads one file from a Spire device over a separate data socket on a background thread.
 * doInBackground opens the socket and then runs a line-based exchange: the get-file command,
 * READY, the path, the size, READY, then raw bytes. The bytes go into a temp file, which is
 * renamed into the output directory before SUCCESS is sent, and the socket is closed afterwards.
 * Each failure becomes a GetFileCompletion with a null file and a numbered SpireRemoteTaskError.
 * Progress and the result reach the listeners on the main thread, and cancellation closes the
 * socket and runs the cancel callback.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import android.os.StatFs
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.remote.nativewrapper.RemoteApi
import timber.log.Timber
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * AsyncTask progress values are fractions from 0 to 1, and the result pairs the downloaded file
 * with an error, only one of which is set.
 */
internal class GetFileTask(
    private val remote: RemoteApi,
    private val path: String,
    private val outputDirectory: File,
    private val getFileCommand: String,
    private val fileSystemUtils: FileSystemUtils
) : AsyncTask<Void, Float, GetFileCompletion>() {
    /**
     * Listeners are read only when an event is delivered, so a listener set after an event misses
     * it; an unset listener is simply skipped.
     */
    private var cancelCallback: (() -> Unit)? = null
    private var completionListener: ((File?, SpireRemoteTaskError?) -> Unit)? = null
    private var progressListener: ((Float) -> Unit)? = null

    /**
     * One buffer serves both line reads and data chunks, which works because every socket read in
     * this class happens in sequence on the background thread.
     */
    private val dataBuffer = ByteBuffer.allocate(remote.getDataChunkSize())

    // Builds a failed result carrying the given error code
    private fun failure(code: Int, description: String = "File transfer failed"): GetFileCompletion {
        // Codes used here: 3 for a socket read or write failure, 4 for an unexpected reply, 9 for
        // a missing remote file, 10 for a local file failure, 11 for cancellation, 13 for lack of
        // space and 14 for a byte-read problem.
        return GetFileCompletion(null, SpireRemoteTaskError(code, description))
    }

    private fun transferFile(): GetFileCompletion {
        Timber.d("getting file from spire device - $path")
        if (!writeLine(getFileCommand)) {
            return failure(3)
        }

        // A null line means the socket read failed, which counts as a transfer error rather than
        // an unexpected reply.
        val readyResponse = readLine() ?: return failure(3)
        if (readyResponse != "READY") {
            zerror("Received $readyResponse instead of data ready response after GETFILE command")
            return failure(4)
        }

        // Send the path of the file to transfer to Spire
        if (!writeLine(path)) {
            return failure(3)
        }

        // Spire will send back the size of the file it is about to send us, or an 'ERROR' string
        // if the requested file did not exist
        val fileSizeResponse = readLine() ?: return failure(3)
        if (fileSizeResponse == "ERROR") {
            zerror("Requested file doesn't exist")
            return failure(9)
        }

        // Verify the file size is readable
        val fileSize = try {
            // A non-numeric reply such as "abc" ends the transfer with code 4 before any data is
            // requested.
            java.lang.Long.parseLong(fileSizeResponse)
        } catch (exception: NumberFormatException) {
            Timber.e("Expected long but received: $fileSizeResponse")
            return failure(4)
        }

        // Verify space is available on the device for the file
        val availableBytes = StatFs(outputDirectory.path).availableBytes
        Timber.d("File size = $fileSize. Available = $availableBytes")
        // Checked before READY is sent, so a 500 MB file with 400 MB free fails with code 13 and
        // no data is streamed.
        if (availableBytes < fileSize) {
            return failure(13, "Not enough local disk space")
        }

        // Tell Spire we are ready to receive the file data
        if (!writeLine("READY")) {
            return failure(3)
        }

        // Open the output file
        val outputFile = File(fileSystemUtils.getTempDirectory(), "${File(path).name}.tmp")
        outputFile.delete()
        outputFile.parentFile.mkdirs()
        var totalBytesRead = 0L
        var outputStream: BufferedOutputStream? = null
        try {
            outputStream = BufferedOutputStream(FileOutputStream(outputFile), 8 * 1024)
            // Read the received file data
            while (totalBytesRead < fileSize) {
                if (isCancelled) {
                    break
                }

                // Reads up to one chunk; a chunk that pushes the total past fileSize also ends the
                // loop and is caught by the size check below.
                var bytesRead = remote.readFromDataSocket(dataBuffer, remote.getDataChunkSize())
                if (bytesRead == RemoteApi.SOCKET_ERROR) {
                    return failure(14, "Failed to read bytes from socket.")
                }

                totalBytesRead += bytesRead

                // Write the bytes received from socket to output file
                outputStream.write(dataBuffer.array(), dataBuffer.arrayOffset(), bytesRead)

                // For example, 3 MB received of a 12 MB file reports 0.25; a zero-byte file skips
                // the loop, so no division happens.
                publishProgress(totalBytesRead.toFloat() / fileSize)
            }
        } catch (exception: IOException) {
            return failure(10, "Failed to write to output stream")
        } finally {
            outputStream?.close()
        }
        publishProgress(1.0f)

        // If the task was cancelled, we should clean up the partially downloaded files before
        // continuing.
        if (isCancelled) {
            if (!outputFile.delete()) {
                Timber.w("Failed to delete file on getFile cancellation")
            }
            return failure(11, "Operation canceled")
        }

        // Verify the file data was successfully received
        if (!outputFile.exists()) {
            return failure(10, "Output file does not exist after file transfer")
        }

        // A short or overlong read discards the temp file instead of delivering truncated data.
        if (totalBytesRead != fileSize) {
            if (!outputFile.delete()) {
                Timber.w("Failed to delete file on getFile on read error")
            }

            Timber.w("Read bytes: $totalBytesRead. Expected: $fileSize.")

            return failure(14, "Bytes read do not match expected file size")
        }

        // If the file was successfully received, we need to move our temporary output file to its
        // final destination.
        val destinationFile = File(outputDirectory, File(path).name)

        // Any existing file with the same name in the output directory is removed before the
        // rename.
        destinationFile.delete()
        destinationFile.parentFile.mkdirs()

        if (!outputFile.renameTo(destinationFile)) {
            if (!outputFile.delete()) {
                Timber.w("Failed to delete file on failure to move file to output directory")
            }
            return failure(10, "Failed to move file to output directory")
        }

        // If the SUCCESS acknowledgement cannot be sent, the moved file is deleted as well, so the
        // caller never gets a file the device was not told about.
        if (!writeLine("SUCCESS")) {
            if (!destinationFile.delete()) {
                Timber.w("Failed to delete file on getFile data success response failure")
            }
            return failure(3)
        }

        Timber.d("Transfer succeeded: $totalBytesRead bytes received")

        return GetFileCompletion(destinationFile, null)
    }

    private fun readLine(): String? {
        return remote.readStringFromDataSocket(dataBuffer)
    }

    private fun writeLine(outputLine: String): Boolean {
        return remote.writeStringToDataSocket(outputLine) != RemoteApi.SOCKET_ERROR
    }

    fun setCancelCallback(block: () -> Unit) {
        cancelCallback = block
    }

    fun setCompletionListener(listener: (File?, SpireRemoteTaskError?) -> Unit) {
        this.completionListener = listener
    }

    fun setProgressListener(listener: (Float) -> Unit) {
        this.progressListener = listener
    }

    override fun doInBackground(vararg params: Void): GetFileCompletion? {
        // The fixed data port is opened before anything else; if it fails, transferFile never runs
        // and code 0 is returned.
        if (!remote.connectToDataSocket(44325)) {
            zerror("Failed to create data socket")
            return GetFileCompletion(null, SpireRemoteTaskError(0, "Failed to create data socket"))
        }

        publishProgress(0.0f)
        Timber.d("getting file")
        val result = transferFile()
        Timber.d("closing socket")
        // Runs for every outcome of transferFile, since all of its paths return instead of
        // throwing.
        remote.disconnectDataSocket()

        return result
    }

    /**
     * AsyncTask calls this only when the task was not cancelled, so cancellation reaches callers
     * through cancelCallback, not the completion listener.
     */
    override fun onPostExecute(result: GetFileCompletion?) {
        Timber.d("spireremotegetfiletask - on post execute - result = $result")
        if (result == null) {
            Timber.d("result is null")
            zerror("Received null result from GetFileTask")
            val errorCode = -1
            completionListener?.invoke(null, SpireRemoteTaskError(errorCode, "Received null result from GetFileTask"))
            return
        }

        Timber.d("invoking completion")
        completionListener?.invoke(result.file, result.error)
    }

    /**
     * Null progress values are skipped.
     */
    override fun onProgressUpdate(vararg values: Float?) {
        for (value in values) {
            value?.let { progressListener?.invoke(it) }
        }
    }

    override fun onCancelled() {
        super.onCancelled()
        Timber.d("spireremotegetfiletask - oncancelled")

        // Runs on the main thread after doInBackground has returned and closed the socket itself,
        // so this closes it a second time before notifying the cancel callback.
        remote.disconnectDataSocket()

        cancelCallback?.invoke()
    }
}
