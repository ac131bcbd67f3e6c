/*
 * Frees disk space by deleting content directory files that no saved project references. It reads
 * every file in the project directory as project metadata JSON and unions the content file names
 * each project lists. It then resolves those names against the content directory and deletes the
 * set difference.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.project.data.metadata.ProjectMetadataJsonAdapter
import com.brirevik.spire.project.data.metadata.getAllContentFileNames
import com.squareup.moshi.Moshi
import timber.log.Timber
import java.io.File

object ContentFileCleaner {

    fun deleteUnreferencedFiles(moshi: Moshi, fileSystemUtils: FileSystemUtils) {
        // Kept as a set of File objects so the subtraction below matches entries by path.
        val contentFiles = fileSystemUtils.getContentDirectory().listFiles().toSet()
        val projectFiles = fileSystemUtils.getProjectDirectory().listFiles()

        // parse all projects to get referenced content file names
        val allProjects = projectFiles.mapNotNull {
            // Files that fail to parse are dropped by mapNotNull, so content used only by such a
            // project counts as unreferenced and gets deleted.
            ProjectMetadataJsonAdapter(moshi).fromJsonSafely(it.readText())
        }
        // File equality compares paths, so references are built on the same content directory as
        // the listed files in order to match them.
        val allReferencedFiles = allProjects
            .fold(emptySet<String>()) { names, project -> names + project.getAllContentFileNames() }
            .map { File(fileSystemUtils.getContentDirectory(), it) }

        // delete any files present in contentDirectory that are not referenced by a project
        val filesToDelete = contentFiles - allReferencedFiles
        Timber.d("${filesToDelete.size} unreferenced content files found. Clearing disk space.")
        filesToDelete.forEach { file ->
            Timber.d("Deleting ${file.path} while clearing disk space.")
            file.delete()
        }
    }

}
