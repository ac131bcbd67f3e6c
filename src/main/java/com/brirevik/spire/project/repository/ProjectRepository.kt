/*
 * Routes project operations to a local or remote store depending on whether the remote connection
 * reports connected. Putting and archiving go through selectStore, so they work either way.
 * Creating, creating from a template and deleting happen only while connected; otherwise they log
 * an error and report failure with false or null.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.remote.ConnectionStatus
import kotlinx.coroutines.channels.SendChannel
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProjectRepository @Inject constructor(private val spireRemoteConnectionModel: ConnectionStatus, private val localProjectStore: LocalProjectStore, private val remoteProjectStore: RemoteProjectStore) {
    /**
     * Returns the identifier or null given by the chosen store's createProjectFromAudioFile;
     * progress values, if a channel is passed, come from that store.
     */
    suspend fun archiveProject(sessionFile: File, progressChannel: SendChannel<Float>?): String? {
        return selectStore().createProjectFromAudioFile(sessionFile, progressChannel)
    }

    /**
     * Reports the outcome through the listener rather than a return value; when disconnected, the
     * listener is called at once with false.
     */
    fun createProject(listener: (Boolean) -> Unit) {
        if (spireRemoteConnectionModel.isConnected()) {
            remoteProjectStore.createAndLoadNewProject(listener)
        } else {
            zerror("Local project creation is unsupported")
            listener(false)
        }
    }

    suspend fun getProjectUrl(projectName: String, templateId: String, templateType: String): String? {
        if (spireRemoteConnectionModel.isConnected()) {
            return remoteProjectStore.createProjectFromTemplate(projectName, templateId, templateType)
        }
        zerror("Local project creation is unsupported")
        return null
    }

    suspend fun deleteProject(projectId: String): Boolean {
        if (spireRemoteConnectionModel.isConnected()) {
            // The remote deletion runs only after the local store reports true, so a local failure
            // skips the remote call and yields false.
            if (localProjectStore.deleteProjectIfNecessary(projectId)) {
                return remoteProjectStore.deleteProjectIfNecessary(projectId)
            }
            return false
        }
        zerror("Local project deletion is unsupported")
        return false
    }

    private fun selectStore(): ProjectStore {
        // Without connection, we can only edit local projects
        if (!spireRemoteConnectionModel.isConnected())
            return localProjectStore
        return remoteProjectStore
    }

    suspend fun putProject(sessionFile: File, metaData: ProjectMetadata, progressChannel: SendChannel<Float>?) : PutProjectResult {
        return selectStore().putProject(sessionFile, metaData, progressChannel)
    }
}
