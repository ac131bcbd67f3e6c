/*
 * Copies an input stream into an output stream chunk by chunk, reports progress, and checks for
 * cancellation before writing each chunk.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror
import java.io.InputStream
import java.io.OutputStream

/**
 * @param[onProgress] Called with float between [0,1] representing the progress of the operation.
 */
fun InputStream.cancellableCopyTo(
        outputStream: OutputStream,
        onProgress: ((Float) -> Unit)? = null,
        isCancelled: (() -> (Boolean))? = null,
        bufferSize: Int = DEFAULT_BUFFER_SIZE
): Long? {
    try {
        // The total comes from available(), so progress is capped at 1 and stays 0 when
        // available() is 0; for example, 512 of 1000 bytes gives 0.512.
        val toatalDataLength = this.available().toFloat()
        var bytesCopied: Long = 0
        val buffer = ByteArray(bufferSize)
        var bytes = read(buffer)
        while (bytes >= 0 && (isCancelled == null || !isCancelled())) {
            outputStream.write(buffer, 0, bytes)
            bytesCopied += bytes
            onProgress?.invoke(if (toatalDataLength > 0f) (bytesCopied / toatalDataLength).coerceAtMost(1f) else 0f)
            bytes = read(buffer)
        }
        // A cancelled copy still returns the bytes written so far.
        return bytesCopied;
    } catch (e: Exception) {
        zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
    }
    // Null means an exception was caught and logged.
    return null
}
