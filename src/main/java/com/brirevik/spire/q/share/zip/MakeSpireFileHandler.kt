package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.extensions.overwriteHeader
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.projectMagicBytes
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.sharing.state.ShareError
import timber.log.Timber
import java.io.File

/**
 * A handler to create the .spire sharing file from the project.zip archive.
 * [stepListener] a step listener for success/failure callbacks.
 */
class MakeSpireFileHandler(private val stepListener: StepListener,
                           private val fileSystemUtils: FileSystemUtils)
    : StepHandler {

    /**
     * Renames save archive and writes its header bytes.
     * @param shareStepInputPath, A project zip file path.
     */
    fun createSpireFile(shareStepInputPath: String) {
        // The zip is moved, not copied, so after a successful rename it no longer exists at
        // shareStepInputPath. For example, "project.zip" becomes "project.spire" in the cache
        // directory.
        val shareStepSourceFile = File(shareStepInputPath)
        val filename = "${shareStepSourceFile.nameWithoutExtension}.spire"
        val spireFile = File(fileSystemUtils.getCacheDirectory(), filename)

        // renameTo reports failure by returning false, so the result has to be checked here.
        if (!shareStepSourceFile.renameTo(spireFile)) {
            zerror("Unable to rename project zip extension")
            stepListener.onFailure(ShareError.ProjectFileFailed)
            return
        }

        // The header is rewritten on the renamed file, so a failure here still leaves the zip
        // moved.
        val result = spireFile.overwriteHeader(projectMagicBytes)
        if (!result) {
            zerror("Unable to rewrite project zip header")
            stepListener.onFailure(ShareError.ProjectFileFailed)
            return
        }
        // Only the .spire path is passed on. Paths from earlier steps are not carried forward.
        stepListener.onSuccess(ShareStepData(localFilePaths = listOf(spireFile.path)))

    }

    override fun cancel() {
        Timber.d("Canceling make spire project file")
        stepListener.onCanceled()
    }
}
