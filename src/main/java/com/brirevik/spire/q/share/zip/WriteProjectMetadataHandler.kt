/*
 * Fetches a project's metadata by id, clears its dirty flag, and writes it as JSON to project.json
 * in the cache "share" directory. It then reports the metadata path and the project's content file
 * paths to the step listener. The connection status, read once at the start, decides both the
 * content path prefix and whether those paths go out as remote or local paths. Each failure ends
 * with exactly one onFailure and no onSuccess, and cancellation ends with onCanceled.
 */
package com.brirevik.spire.q.share.zip

import com.brirevik.spire.common.extensions.writeTextSafely
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.getAllContentFileNames
import com.brirevik.spire.project.data.metadata.toJsonSafely
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.sharing.state.ShareError
import com.squareup.moshi.Moshi
import timber.log.Timber
import java.io.File
import java.util.concurrent.CancellationException

/**
 * A handler to write metadata to the cache directory on disk.
 */
class WriteProjectMetadataHandler(private val stepListener: StepListener,
                                  private val moshi: Moshi,
                                  private val fileSystemUtils: FileSystemUtils,
                                  private val projectMetadataRepository: ProjectMetadataRepository,
                                  private val spireRemoteConnectionModel: ConnectionStatus) : StepHandler {

    /**
     * Persist project contents for sharing.
     * @param projectId, A unique project id.
     */
    suspend fun fetchAndWriteProjectMetadataToDisk(projectId: String) {
        try {
            // Read before the fetch, so a connection change during the fetch does not change how
            // paths are built.
            val remote = spireRemoteConnectionModel.isConnected()
            Timber.d("Handling fetch project metadata")
            val projectMetadata = projectMetadataRepository.getProjectMetadata(projectId)

            if (projectMetadata != null) {
                Timber.d("Received project metadata - ${projectMetadata.id}")

                // Must run before writeMetadataFile so the JSON written to disk carries isDirty =
                // false.
                clearUploadedFlag(projectMetadata)


                // Write to the sharing directory.
                val destinationDir = File(fileSystemUtils.getCacheDirectory(), "share")

                if(!writeMetadataFile(projectMetadata, destinationDir)) {
                    stepListener.onFailure(ShareError.WriteMetadataFailed)
                    return
                }

                // Same directory and file name that writeMetadataFile wrote to.
                val metaDataPath = File(destinationDir, "project.json").path

                val contentDir = if (remote) "Content"
                                else fileSystemUtils.getMediaDirectory().path

                // For a content name "a.mp4", connected gives "Content/a.mp4", otherwise "<media
                // dir>/a.mp4".
                val contentFilePaths = projectMetadata.getAllContentFileNames()
                        .map { "$contentDir/$it" }

                // project.json has already been written at this point, yet a project with no
                // content still fails.
                if(contentFilePaths.isEmpty()) {
                    zerror("Project has no clips")
                    stepListener.onFailure(ShareError.WriteMetadataFailed)
                    return
                }

                // Either contentFilePaths is a list of remote paths, or local paths.
                var localFilePaths = emptyList<String>()
                var remoteFilePaths = emptyList<String>()

                // Exactly one of the two lists ends up filled, depending on the connection status.
                if (remote) remoteFilePaths = contentFilePaths else localFilePaths = contentFilePaths

                stepListener.onSuccess(ShareStepData(metaDataPath, localFilePaths, remoteFilePaths))
            } else {
                stepListener.onFailure(ShareError.FetchMetadataFailed)

            }

        } catch (e: CancellationException) {
            // Only CancellationException is caught here, and any other exception propagates to the
            // caller.
            Timber.w("Write Project Metadata share step handler canceled")
            stepListener.onCanceled()
        }
    }


    /**
     * Does not create the directory. It returns false without writing if serialization yields null
     * or the directory is missing, and otherwise returns writeTextSafely's result.
     */
    private fun writeMetadataFile(projectMetadata: ProjectMetadata, destinationDir: File): Boolean {
        val jsonString = projectMetadata.toJsonSafely(moshi)
        if (jsonString == null) {
            zerror("Failed to convert project metadata to string")
            return false
        }
        if(!destinationDir.exists()){
            zerror("The output directory does not exist")
            return false
        }
        return writeTextSafely(File(destinationDir, "project.json"), jsonString)
    }

    private fun clearUploadedFlag(projectMetadata: ProjectMetadata){
        // Mutates the caller's object in memory only. Nothing here saves it back to the
        // repository.
        projectMetadata.isDirty = false
    }
}
