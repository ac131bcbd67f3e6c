/*
 * Resolves each clip's file name against the content directory from FileSystemUtils and reports
 * whether any of those files is absent on disk.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import java.io.File

class ClipFileChecker(
    private val fileSystemUtils: FileSystemUtils
) {
    /**
     * Returns true if any clip audio file is missing; false otherwise.
     */
    fun hasMissingClipFiles(metadata: ProjectMetadata): Boolean {
        val contentDirectory = fileSystemUtils.getContentDirectory()
        val projectContentFiles = metadata.allClips
            .map { clipMetadata ->
                val clipFile = File(contentDirectory, clipMetadata.fileName)
                clipFile.exists()
            }
        // A project with no clips gives an empty list, so the result is false.
        return projectContentFiles.contains(false)
    }
}
