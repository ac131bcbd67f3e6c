/*
 * Stores a project locally by moving each clip named in its metadata from a download directory
 * into the temp directory, handing the notes file to the notes store, and then saving the
 * metadata. Each step runs only if the previous one succeeded. Creating from an audio file builds
 * metadata through projectUtils, then runs that same put with the audio file's parent as the
 * download directory. Deleting asks the metadata store whether the project exists and removes its
 * project file only when it does.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.getClipFileNames
import com.brirevik.spire.project.utils.ProjectUtils
import java.io.File
import kotlinx.coroutines.channels.SendChannel

class LocalProjectStore(
    private val localProjectMetadataStore: LocalProjectMetadataStore,
    private val fileSystemUtils: FileSystemUtils,
    private val projectUtils: ProjectUtils,
    private val localProjectNotesStore: LocalProjectNotesStore
) : ProjectStore {

    override suspend fun putProject(
        downloadDir: File,
        metadata: ProjectMetadata,
        progress: SendChannel<Float>?
    ): PutProjectResult {
        // move clips out of downloads in to tmp
        getClipFileNames(metadata).forEach { clipFileName ->
            val downloadedClipFile = File(downloadDir, clipFileName)
            // A missing clip ends the whole put before any later clip is moved, and clips already
            // moved stay in the temp directory.
            if (!downloadedClipFile.exists()) {
                zerror("File $clipFileName in project $metadata not in $downloadDir")
                return PutProjectResult(false)
            }
            val tmpClip = File(fileSystemUtils.tempDir(), clipFileName)
            // An existing temp copy is kept and no rename is tried, so a clip moved by an earlier
            // attempt doesn't fail a repeat call.
            if (!tmpClip.exists() && !downloadedClipFile.renameTo(tmpClip)) {
                zerror("Failed to rename $downloadedClipFile to $tmpClip")
                return PutProjectResult(false)
            }
        }

        val notesMetadata = metadata.notes
        if (notesMetadata != null) {
            // The notes file is taken from the download directory, not from the temp directory the
            // clips were moved into.
            val tmpNotesFile = File(downloadDir, notesMetadata.fileName)
            val result = localProjectNotesStore.putProjectNotes(tmpNotesFile)
            if (!result) {
                zerror("Failed to put project notes file")
                return PutProjectResult(false)
            }
        }

        // write project metadata file
        return PutProjectResult(localProjectMetadataStore.saveProjectMetadata(metadata))
    }

    /**
     * Creates a new project from the audio [file] and puts it into this store
     * from the file's directory.
     * @return the project id string, or null if the project could not be created
     */
    override suspend fun createProjectFromAudioFile(file: File, progress: SendChannel<Float>?): String? {
        val downloadedProject = projectUtils.createProjectFromAudioFile(file, "Spire Project")

        if (downloadedProject == null) {
            zerror("Failed to create project from audio file")
            return null
        }

        // Clips and notes must sit next to the audio file, since its parent directory is the one
        // putProject reads from.
        if (!putProject(file.parentFile, downloadedProject, progress).success) {
            zerror("Failed to put project created from audio file")
            return null
        }

        return downloadedProject.id
    }

    internal suspend fun deleteProjectFile(projectName: String): Boolean {
        val projectFile = localProjectMetadataStore.projectFile(projectName)
        if (!projectFile.delete()) {
            zerror("Failed to delete project file for $projectName")
            return false
        }
        return true
    }

    suspend fun deleteProjectIfNecessary(projectName: String): Boolean {
        val localProjectExists = localProjectMetadataStore.projectExists(projectName)
        // Null means existence couldn't be determined, which is reported as failure rather than
        // treated as absent.
        if (localProjectExists == null) {
            // should always succeed
            zerror("Failed to check if local project exists: should always succeed")
            return false
        }
        // An absent project returns true, so repeated calls succeed once the file is gone.
        if (localProjectExists) {
            return deleteProjectFile(projectName)
        }
        // we know that it doesnt exist at this point
        return true
    }
}
