/*
 * Zips a project's share input files into one archive in the temp directory. It reports the
 * outcome to a step listener as failure, cancellation, progress or success with the archive path.
 * A cancelled flag is set by cancel, cleared by cleanUp, polled during zipping and checked
 * afterwards. zipProject never resets it, so cleanUp must run before reusing the step after a
 * cancel.
 */
package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.utils.FileNameSanitizer
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.ZipUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.sharing.state.ShareError
import java.io.File

class ProjectShareStep(
    private val stepListener: StepListener,
    private val fileSystemUtils: FileSystemUtils
) : StepHandler {

    private var cancelled = false

    override fun cleanUp() {
        cancelled = false
    }

    override fun cancel() {
        cancelled = true
    }

    fun zipProject(shareStepInputPaths: List<String>, projectName: String) {
        if (shareStepInputPaths.isEmpty()) {
            zerror("If we've completed the sharing process we should have share process data")
            stepListener.onFailure(ShareError.ZipFailed)
            return
        }

        val shareStepInputFiles = shareStepInputPaths.map(::File)
        if (!shareStepInputFiles.all { it.exists() }) {
            zerror("Not all share step input paths exist")
            stepListener.onFailure(ShareError.ZipFailed)
            return
        }

        val cacheDir = fileSystemUtils.resolveTempDir()
        val zipFileName = FileNameSanitizer.sanitizeFileName("$projectName.zip")
        val zipFile = File(cacheDir, zipFileName)

        // Space is checked against the summed input lengths, so room for the uncompressed data is
        // required.
        val totalSourceSize = shareStepInputFiles.sumOf { it.length() }
        val cacheDirHasSpace = FileSystemUtils.hasSpaceFor(totalSourceSize, cacheDir)
        if (!cacheDirHasSpace) {
            stepListener.onFailure(ShareError.NotEnoughDeviceSpace)
            return
        }

        val zipSuccessful =
            ZipUtils.zipFiles(shareStepInputFiles.toSet(), zipFile, 0, stepListener::onProgress) {
                cancelled
            }
        // Cancellation is checked before the zip result, so a cancelled run reports cancel even if
        // zipping returned success.
        if (cancelled) {
            stepListener.onCanceled()
            return
        } else if (!zipSuccessful) {
            stepListener.onFailure(ShareError.ZipFailed)
            return
        }

        stepListener.onSuccess(ShareStepData(localFilePaths = listOf(zipFile.absolutePath)))
    }
}
