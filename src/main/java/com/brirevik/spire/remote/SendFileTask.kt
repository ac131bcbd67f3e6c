/*
 * Uploads one file to the device over a separate data socket on a background AsyncTask.
 * doInBackground connects the socket, runs transferFile's handshake and chunked copy, and then
 * disconnects. The resulting ErrorCompletion reaches completionListener through onPostExecute,
 * progress fractions reach progressListener, and a cancellation goes to cancelListener through
 * onCancelled instead. Failures come back as SpireRemoteTaskError values rather than exceptions,
 * and a null error means the device confirmed the upload.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.utils.FileSizeFormatter
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.remote.nativewrapper.RemoteApi
import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.ByteBuffer

class SendFileTask(
        private val remote : RemoteApi,
        private val file : File,
        private val sendFileCommand: String) : AsyncTask<Void, Float, ErrorCompletion>()  {

    /**
     * Read once at construction, so the size announced to the device and checked after the copy is
     * the length at that moment; a file that grows or shrinks later ends in the size-mismatch
     * error.
     */
    private val fileSize = file.length()
    /**
     * Sized to one chunk; the read loop fills its backing array with at most that many bytes per
     * pass.
     */
    private val dataBuffer = ByteBuffer.allocate(remote.getDataChunkSize())

    private var completionListener: ((success: Boolean,  error: SpireRemoteTaskError?) -> Unit)? = null
    private var progressListener: ((percentComplete: Float) -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    private fun readString(): String? {  return remote.readStringFromDataSocket(dataBuffer) }

    private fun sendString(str: String): Boolean {
        return remote.writeStringToDataSocket(str) != RemoteApi.SOCKET_ERROR
    }

    /**
     * Runs a fixed request/reply sequence: the command, the file name and the decimal size, each
     * answered with READY, then the raw bytes, answered with SUCCESS. A null reply or a failed
     * socket write gives code 3, and an unexpected reply gives code 4. Returns null only when
     * every step passed.
     */
    private fun transferFile(): SpireRemoteTaskError? {

        if (!sendString(sendFileCommand)) {
            return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")
        }

        readString()?.let {
            if (it != "READY") {
                zerror("Received $it instead of data ready response after SENDFILE command")
                return SpireRemoteTaskError(errorCode = 4, errorMessage = "File transfer failed")
            }
        } ?: return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")


        if (!sendString(file.getName())) {
            return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")
        }

        readString()?.let {
            if (it != "READY") {
                zerror("Received $it instead of data ready response after sending file name")
                return SpireRemoteTaskError(errorCode = 4, errorMessage = "File transfer failed")
            }
        } ?: return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")


        if (!sendString(fileSize.toString())) {
            return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")
        }

        readString()?.let {
            if (it != "READY") {

                // Only the size step accepts a second answer, and it maps to code 7 instead of the
                // generic code 4.
                if (it == "LOWDISKSPACE") {
                    return SpireRemoteTaskError(errorCode = 7, errorMessage = "Spire device has run out of disk space")
                }

                zerror("Received $it instead of data ready response after sending file size")
                return SpireRemoteTaskError(errorCode = 4, errorMessage = "File transfer failed")
            }
        } ?: return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")

        Timber.d("Transferring file " + file)

        // FileNotFoundException is an IOException, so a missing or unreadable file becomes code 10
        // before any data is sent.
        val fileStream = try {
            FileInputStream(file)
        } catch (e: IOException) {
            return SpireRemoteTaskError(errorCode = 10, errorMessage = "Error reading from file")
        }

        var bytesSent = 0
        try {
            while (true) {

                // Cancellation is checked once per chunk, so one more chunk may go out after
                // cancel is requested.
                if (isCancelled) {
                    break
                }

                val bytesRead = fileStream.read(dataBuffer.array(), dataBuffer.arrayOffset(), remote.getDataChunkSize())
                if (bytesRead <= 0) {
                    break
                }

                val bytesWritten = remote.writeToDataSocket(dataBuffer, bytesRead)

                if (bytesWritten == RemoteApi.SOCKET_ERROR) {
                    return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")
                }

                // A partial write ends the transfer; the size check below reports it
                if (bytesWritten != bytesRead) {
                    break
                }

                bytesSent += bytesRead
                // Progress is a fraction, not a percent: 4096 of 16384 bytes publishes 0.25.
                publishProgress((bytesSent.toFloat() / fileSize))
            }

        } catch (e: IOException) {
            return SpireRemoteTaskError(errorCode = 10, errorMessage = "Error reading from file")
        } finally {
            fileStream.close()
        }

        // Reached after a cancel or a short write as well, so listeners see 1.0 even when a check
        // below then fails.
        publishProgress(1.0f)

        if (isCancelled) {
            return SpireRemoteTaskError(errorCode = 11, errorMessage = "Operation canceled")
        }

        // An empty file sends nothing and passes here with 0 == 0. A partial write leaves
        // bytesSent short and ends here.
        if (bytesSent != fileSize.toInt()) {
            return SpireRemoteTaskError(errorCode = -1, errorMessage = "Bytes sent do not match size on disk")
        }

        readString()?.let {
            if (it != "SUCCESS") {
                zerror("Received $it instead of data success response after sending file")
                return SpireRemoteTaskError(errorCode = 4, errorMessage = "File transfer failed")
            }
        } ?: return SpireRemoteTaskError(errorCode = 3, errorMessage = "File transfer failed")


        Timber.d("Transfer succeeded: " + FileSizeFormatter.toMegabytesPrecise(bytesSent.toLong()) + " MB sent")
        return null
    }

    override fun doInBackground(vararg params: Void): ErrorCompletion {

        // A failed connection returns code 0 before any progress is published, so progressListener
        // never receives 0 in that case.
        if (!remote.connectToDataSocket(44325)) {
            Timber.w("Failed to create data socket")
            return ErrorCompletion(
                success = false,
                error = SpireRemoteTaskError(
                    errorCode = 0,
                    errorMessage = "Failed to create data socket")
            )
        }

        publishProgress(0f)
        Timber.d("sending file")
        val error = transferFile()
        Timber.d("send file - error = $error")

        val isSuccess = error == null

        Timber.d("closing socket")
        // Runs after transferFile whether it succeeded or returned an error.
        remote.disconnectDataSocket()

        return ErrorCompletion(isSuccess, error)
    }

    /**
     * AsyncTask calls this on the main thread only when the task was not cancelled; a cancelled
     * task goes to onCancelled, and completionListener is not invoked.
     */
    override fun onPostExecute(completion: ErrorCompletion?) {
        Timber.d("spireremotesendfiletask - on post execute - result = $completion")
        if (completion == null) {
            Timber.d("result is null")
            zerror("Received null result from SendFileTask")
            completionListener?.invoke(false, SpireRemoteTaskError(errorCode = -1, errorMessage = "Received null result from SendFileTask"))
            return
        }

        Timber.d("invoking completion")
        completionListener?.invoke(completion.success, completion.error)
    }

    override fun onProgressUpdate(vararg values: Float?) {
        // Null entries are dropped, and each non-null fraction is forwarded in order.
        values.forEach { percentage -> if (percentage != null) progressListener?.invoke(percentage) }
    }

    fun setCancelListener(block: () -> Unit) { cancelListener = block}

    fun setCompletionListener(listener: (success: Boolean, error: SpireRemoteTaskError?) -> Unit) { completionListener = listener }

    fun setProgressListener(listener: (progress: Float) -> Unit) { progressListener = listener }

    /**
     * Called on the main thread in place of onPostExecute for a cancelled task. It disconnects the
     * data socket again and notifies only cancelListener.
     */
    override fun onCancelled() {
        super.onCancelled()
        Timber.d("spireremotesendfiletask - oncancelled")
        remote.disconnectDataSocket()
        cancelListener?.invoke()
    }

}
