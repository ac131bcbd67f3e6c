/*
 * Keeps one JSON file of project metadata per project in the project directory, named from the
 * sanitized project id plus ".json". The public suspend methods delegate to private helpers that
 * read, parse, write or delete those files directly. projectFile builds the path used by reads,
 * existence checks and deletes, and the save path builds the same name. Files that fail to parse
 * are treated as absent: a single read returns null and the list skips them.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.extensions.putString
import com.brirevik.spire.common.utils.FileNameSanitizer
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadataJsonAdapter
import com.brirevik.spire.project.data.metadata.toJsonSafely
import com.brirevik.spire.project.model.ProjectListItemModel
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.squareup.moshi.Moshi

import timber.log.Timber

import java.io.File

class LocalProjectMetadataStore(
    private val moshi: Moshi,
    private val fileSystemUtils: FileSystemUtils,
    private val armingAndColorUtilsInterface: TrackColorProvider
) {
    /**
     * Returns null only when the directory is missing or cannot be listed; a directory with no
     * parseable files gives an empty list instead.
     */
    private fun listLocalProjects(): List<ProjectListItemModel>? {
        Timber.d("Getting local project list from disk")
        val projectDirectory = fileSystemUtils.getProjectDir()

        if (!projectDirectory.exists()) {
            zerror("Project directory does not exist, nowhere to get local metadata from")
            return null
        }

        val localProjectFiles = projectDirectory.listFiles()

        if (localProjectFiles == null) {
            zerror("Failed to list files in project directory")
            return null
        }

        // Every entry is read whole and parsed; mapNotNull drops entries whose JSON does not
        // parse, so one bad file does not fail the whole listing.
        val projectMetaData = localProjectFiles
            .map { it.readText() }
            .mapNotNull { ProjectMetadataJsonAdapter(moshi).fromJsonSafely(it) }

        return projectMetaData.map { ProjectListItemModel.create(it, moshi, armingAndColorUtilsInterface) }
    }

    /**
     * Null both when the file is missing and when its content does not parse, so callers cannot
     * tell the two cases apart.
     */
    private fun readProjectMetadata(projectId: String): ProjectMetadata? {
        val projectMetadataFile = projectFile(projectId)
        if (!projectMetadataFile.exists()) {
            return null
        }

        val projectMetadataAdapter = ProjectMetadataJsonAdapter(moshi)
        return projectMetadataAdapter.fromJsonSafely(projectMetadataFile.readText())
    }

    /**
     * False when the file was absent or could not be removed.
     */
    internal fun deleteProject(projectId: String): Boolean {
        return projectFile(projectId).delete()
    }

    suspend fun projectExists(projectId: String): Boolean {
        return hasProjectFile(projectId)
    }

    private fun hasProjectFile(projectId: String): Boolean {
        return projectFile(projectId).exists()
    }

    fun projectFile(id: String): File {
        return File(fileSystemUtils.getProjectDir(), "${FileNameSanitizer.sanitizeFileName(id)}.json")
    }

    suspend fun listProjects(): List<ProjectListItemModel>? {
        return listLocalProjects()
    }

    suspend fun getProjectMetadata(projectId: String): ProjectMetadata? {
        return readProjectMetadata(projectId)
    }

    suspend fun saveProjectMetadata(metadata: ProjectMetadata): Boolean {
        Timber.d("Putting local project metadata on disk.")

        val json =
            metadata.toJsonSafely(moshi) ?: return false.also { zerror("Failed to convert project metadata to string") }

        // Same path as projectFile(metadata.id), so getProjectMetadata and projectExists find what
        // is saved here.
        val projectFile = File(fileSystemUtils.getProjectDir(), "${FileNameSanitizer.sanitizeFileName(metadata.id)}.json")


        // Saved as a JSON file
        return projectFile.putString(json)
    }

}
