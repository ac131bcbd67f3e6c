package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okio.BufferedSink
import okio.Sink
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile

/**
 * Extension to copy the contents of an InputStream to a file.
 * [onProgress] is a callback reporting the progress of the copy as a [Float].
 * [isCancelled] is a lambda which returns true when the copying should be halted.
 *
 * Returns [Boolean] - true if the number of bytes copied matches the length of the written file,
 * false otherwise.
 */
fun File.copyFromInputStream(inputStream: InputStream,
                             onProgress: ((Float) -> Unit)? = null,
                             isCancelled: (() -> Boolean)? = null): Boolean {
    return try {
        // Ensure InputStream is closed after it's copied
        inputStream.use { inputStream ->
            // Ensure FileOutputStream is closed after the file's written
            FileOutputStream(this).use { fileOutputStream ->
                inputStream.cancellableCopyTo(fileOutputStream, onProgress, isCancelled)
            }.let {
                // Compared only after the output stream is closed, so the length includes every
                // written byte.
                bytesCopied -> bytesCopied == this.length()
            }
        }
    } catch (e: Exception) {
        zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        false
    }
}

suspend fun File.copyStreamToFile(inputStream: InputStream, onProgress: ((Float) -> Unit)? = null,
                                            coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO) =
        withContext(coroutineDispatcher) { this@copyStreamToFile.copyFromInputStream(inputStream, onProgress, isCancelled = { !isActive }) }

/**
 * Overwrites from offset 0 without truncating; bytes past the new content are kept.
 */
fun File.rewriteBytesFromStart(bytes: ByteArray): Boolean {
    return try {
        RandomAccessFile(this, "rw").use { randomAccessFile ->
            randomAccessFile.seek(0)
            randomAccessFile.write(bytes)
        }
        return true
    } catch (e: Exception) {
        zerror(e.localizedMessage ?: "Exception without message: ${e.javaClass}")
        false
    }

}

fun File.writeUtf8(string: String): Boolean {
    var fileSink: Sink? = null
    var bufferedSink: BufferedSink? = null
    try {
        fileSink = sink()
        bufferedSink = fileSink.buffer()
        bufferedSink.writeUtf8(string)
        return true
    } catch (e: IOException) {
        zerror("Failed to write string to file: $e")
        return false
    } finally {
        // The buffered sink is closed first so its buffered bytes reach the file before the file
        // sink closes.
        try {
            bufferedSink?.close()
            fileSink?.close()
        } catch (e: IOException) {
            zerror("Failed to write string to file: $e")
            return false
        }
    }
}

fun File.putString(string: String): Boolean {
    // The temp file lives in the target's directory. The target is replaced only when the full
    // write succeeded.
    val tempFile = File.createTempFile("$name-put", ".tmp", absoluteFile.parentFile)
    try {
        return tempFile.writeUtf8(string) && tempFile.renameTo(this)
    } finally {
        // Removes the temp file when writing or renaming failed; after a successful rename nothing
        // is left at this path.
        tempFile.delete()
    }
}

fun File.copyFromStream(inputStream: InputStream) = copyFromInputStream(inputStream)

fun File.overwriteHeader(bytes: ByteArray) = rewriteBytesFromStart(bytes)

fun writeTextSafely(file: File, string: String) = file.writeUtf8(string)
