/*
 * Rewrites a project archive's leading header bytes and unzips it into a destination directory,
 * and also picks a non-clashing name for an imported project. The suspending entry point runs the
 * blocking unzip inside its block and resumes with the result. Cancelling the coroutine sets a
 * shared flag, and the unzip polls that flag through a lambda, so work can stop partway.
 */
package com.brirevik.spire.q.importing

import com.brirevik.spire.common.extensions.rewriteBytesFromStart
import com.brirevik.spire.common.utils.UnzipResult
import com.brirevik.spire.common.utils.ZipUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.zipHeaderBytes
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import timber.log.Timber

object ProjectUnzipper {
    suspend fun unzipSpireProjectFile(
        zipFile: File,
        destinationDir: File,
        onProgress: (Float) -> Unit
    ): UnzipResult? = suspendCancellableCoroutine { continuation ->
        val canceled = AtomicBoolean(false)
        // Only a CancellationException sets the flag. Any other cause is logged as an error and
        // leaves the unzip running.
        continuation.invokeOnCancellation { throwable ->
            if (throwable != null) {
                if (throwable !is CancellationException) {
                    zerror("Unexpected error when unzipping project file: ${throwable.message}")
                } else {
                    Timber.i(throwable, "Canceled unzipSpireProjectFile")
                    canceled.set(true)
                }
            }
        }
        continuation.resume(
            validateAndUnzip(zipFile, destinationDir, onProgress) { canceled.get() }
        )
    }

    private fun validateAndUnzip(
        zipFile: File,
        destinationDir: File,
        onProgress: (Float) -> Unit,
        isCanceled: () -> Boolean
    ): UnzipResult? {
        // The file's first bytes are overwritten in place with the header bytes. If that fails,
        // null is returned and nothing is unzipped.
        val fixedHeaderSuccessfully = zipFile.rewriteBytesFromStart(zipHeaderBytes)
        if (!fixedHeaderSuccessfully) {
            zerror("Unable to rewrite header bytes for project zip file")
            return null
        }

        return ZipUtils.unzip(zipFile, destinationDir, onProgress, isCanceled)
    }

    fun uniqueProjectName(
        importedProjectName: String,
        existingProjectNames: Sequence<String>
    ): String {
        if (importedProjectName !in existingProjectNames) {
            return importedProjectName
        }

        // get the base name and any occurrence number using v2, v3, etc
        // calm a v1 -> calm a v, value=1
        // calm b v100 -> calm b v, value=100
        // calm c -> calm c v, value=2
        var newVersionBaseName = "$importedProjectName v"

        var occurrenceNumber = 2
        val versionStringNoNumber = importedProjectName.split(" v").last()
        if (versionStringNoNumber.toIntOrNull() != null) {
            occurrenceNumber = versionStringNoNumber.toInt()
            newVersionBaseName = importedProjectName.substring(
                0,
                importedProjectName.length - versionStringNoNumber.length
            )
        }

        val existingVersions = existingProjectNames.filter { it.startsWith(newVersionBaseName) }
        var result = "$newVersionBaseName$occurrenceNumber"
        // Only names sharing the base prefix are checked, and the number rises by one until it is
        // free. For "calm a v1", the first candidate is "calm a v1" itself, which is taken, so the
        // result is "calm a v2" if that is free. For "calm c" with "calm c v2" taken, the result
        // is "calm c v3".
        while (result in existingVersions) {
            occurrenceNumber++
            result = "$newVersionBaseName$occurrenceNumber"
        }
        return result
    }
}
