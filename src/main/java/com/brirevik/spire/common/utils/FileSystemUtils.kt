package com.brirevik.spire.common.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.StatFs
import androidx.documentfile.provider.DocumentFile
import com.brirevik.spire.common.extensions.copyFromInputStream
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume

class FileSystemUtils(private val context: Context) {

    fun resolveContentDir(): File {
        return File(context.filesDir, "Content")
    }

    fun resolveProjectDir(): File {
        return File(context.filesDir, "Project")
    }

    fun resolveTempDir(): File {
        return File(context.filesDir, "temp")
    }

    fun resolveTransferDir(): File {
        return File(context.filesDir, "transfer")
    }

    fun resolveShareDir(): File {
        return File(context.filesDir, "share")
    }

    fun resolveLogsDir(): File {
        return File(context.filesDir, "logs")
    }

    fun getContentDir(): File {
        val contentPath = resolveContentDir()

        return ensureExists(contentPath)
    }

    fun getProjectDir(): File {
        val projectPath = resolveProjectDir()

        return ensureExists(projectPath)
    }

    fun getTransferDir(): File {
        val path = resolveTransferDir()

        return ensureExists(path)
    }

    fun ensureExists(directory: File): File {
        if (!directory.exists()) {
            directory.mkdir()
        }

        return directory
    }

    /**
     * Create new temp directory
     */
    fun createTempDir(): Boolean {
        return resolveTempDir().ensureDirectory()
    }

    private fun File.ensureDirectory(): Boolean {
        deleteRecursively(this)

        val result = mkdirs()
        checkCondition(result, "Failed to create $name directory")

        return result
    }

    /**
     * Create new share directory
     */
    fun createShareDir() {
        resolveShareDir().ensureDirectory()
    }

    /**
     * Safe recursive delete implementation with logging and failure reporting
     */
    fun deleteRecursively(fileOrDirectory: File): Boolean {
        if (!fileOrDirectory.exists()) {
            return false
        }

        if (fileOrDirectory.isDirectory) {
            for (child in fileOrDirectory.listFiles()!!) {
                deleteRecursively(child)
            }
        }

        val result = fileOrDirectory.delete()
        checkCondition(result, "Failed to delete $fileOrDirectory")

        return result
    }

    fun getFileBaseName(uri: Uri): String? {
        return resolveFileName(uri)?.let {
            File(it).nameWithoutExtension
        }
    }

    fun resolveFileName(uri: Uri): String? {
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT -> DocumentFile.fromSingleUri(
                context,
                uri
            )?.name
            else -> uri.lastPathSegment
        }
    }

    private fun copyUriToTemp(
        contentUri: Uri,
        progressListener: ((Float) -> Unit)?,
        isCancelled: (() -> Boolean)?,
    ): File? {
        val name = resolveFileName(contentUri)

        if (name == null) {
            zerror("Could not get filename from uri")
            return null
        }

        val targetFileName = "${File(name).name}.temp"
        val targetFile = File(resolveTempDir(), targetFileName)
        targetFile.delete()
        targetFile.parentFile?.mkdirs()

        try {
            val stream = context.contentResolver.openInputStream(contentUri)
            if (stream == null) {
                Timber.w("Got a null inputStream from source URI trying to copy to temp")
                return null
            }

            // Returns false on fail
            if (!targetFile.copyFromInputStream(stream, progressListener, isCancelled)) {
                Timber.e("Failed to copy $contentUri to ${targetFile.path}")
                return null
            }
        } catch (e: Exception) {
            Timber.e(e, "Error with temp file stream handling - ${targetFile.path}")
            return null
        }

        if (!targetFile.exists()) {
            Timber.e("Target file does not exist - ${targetFile.path}")
            return null
        }

        return targetFile
    }

    suspend fun copyUriSuspend(
        contentUri: Uri,
        progressListener: ((Float) -> Unit)?,
    ): File? {
        return suspendCancellableCoroutine { continuation ->
            var isCancelled = false

            continuation.invokeOnCancellation { throwable ->
                when (throwable) {
                    null -> return@invokeOnCancellation
                    is CancellationException -> isCancelled = true

                    else -> zerror("Unexpected error when copying file to temp: ${throwable.message}")
                }
            }

            continuation.resume(
                copyUriToTemp(
                    contentUri,
                    progressListener
                ) { isCancelled }
            )
        }
    }

    fun getSpireSyncDbPath(): String {
        return context.getDatabasePath("spiresync.db").absolutePath
    }

    fun getFreeSpaceMb(): Double {
        return FileSizeFormatter.toMegabytesPrecise(StatFs(context.filesDir.path).availableBytes)
    }

    // The directories under the names the rest of the app uses for them.

    fun getContentDirectory(): File = getContentDir()

    /** Clip audio files live in the content directory. */
    fun getAudioDirectory(): File = getContentDir()

    fun getMediaDirectory(): File = getContentDir()

    /** The directory the local audio engine reads clips from and writes them to. */
    val audioEngineDirectory: File
        get() = getContentDir()

    fun getProjectDirectory(): File = getProjectDir()

    fun getTempDirectory(): File = ensureExists(resolveTempDir())

    fun tempDirectory(): File = getTempDirectory()

    fun tempDir(): File = getTempDirectory()

    val tempDir: File
        get() = getTempDirectory()

    /** Deletes and re-creates the temp directory. */
    fun clearTempDirectory(): Boolean = createTempDir()

    /** The share steps' working files: the temp directory, whose share/ folder a share prepares. */
    fun getCacheDirectory(): File = getTempDirectory()

    fun cacheDirectory(): File = getCacheDirectory()

    fun getShareDirectory(): File = ensureExists(resolveShareDir())

    /** Bounced mixes and stems are written to the share directory. */
    fun getExportDirectory(): File = getShareDirectory()

    /**
     * The folder the device's diagnostics file is downloaded into: the temp directory, because
     * DiagnosticsExporter zips the whole temp directory (remote file plus LocalDiagnostics.zip of
     * the logs folder) and requires the remote file to sit directly in it.
     */
    fun getDiagnosticsDestination(): File = getTempDirectory()

    /** The local file a project's notes are downloaded into. */
    fun notesFile(): File = File(getTempDirectory(), "notes.txt")

    fun getFilePath(uri: Uri): String? = resolveFileName(uri)

    /** Free space in the app's files directory, in megabytes. */
    fun getAvailableStorage(): Double = getFreeSpaceMb()

    suspend fun copyToTemp(contentUri: Uri, progressHandler: ((Float) -> Unit)? = null): File? =
        copyUriSuspend(contentUri, progressHandler)

    companion object DiskSpaceChecker {

        /**
         * Returns whether there's enough space on the device to write the desired amount of space over
         * @param bytesNeeded The amount of space requested in bytes
         *
         * If you're checking before copying, pass in the size of the file in bytes
         * @return Whether there's enough space to copy
         */
        fun hasEnoughSpace(bytesNeeded: Long, outputDirectory: File): Boolean {
            return if (RobolectricDetector.isRobolectric()) true else {
                val availableSpace = StatFs(outputDirectory.path).availableBytes
                availableSpace >= bytesNeeded
            }
        }

        /**
         * Returns whether there's enough space on the device to write the file
         * @param fileToCopy A file whose size we're checking
         * @return Whether there's enough space to copy this file
         */
        fun canCopyFile(fileToCopy: File, outputDirectory: File): Boolean {
            return hasEnoughSpace(fileToCopy.length(), outputDirectory)
        }

        fun hasSpaceFor(bytesNeeded: Long, outputDirectory: File): Boolean = hasEnoughSpace(bytesNeeded, outputDirectory)

        fun hasSpaceFor(fileToCopy: File, outputDirectory: File): Boolean = canCopyFile(fileToCopy, outputDirectory)
    }
}
