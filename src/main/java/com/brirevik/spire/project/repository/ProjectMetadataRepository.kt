/*
 * Serves project lists and project metadata from a local store, a remote store or both, depending
 * on the connection status read at the time of each call. When connected, the list is the local
 * projects plus any remote projects whose names are not already local. When disconnected, the list
 * is the local projects that have at least one track. In both modes, projects with track groups
 * are then dropped. A metadata lookup asks the remote store whether the project exists and uses
 * the local store if it does not, while loadProjectMetadata runs that lookup in the background and
 * passes the result to a callback on the main dispatcher.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.model.ProjectListItemModel
import com.brirevik.spire.remote.ConnectionStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class ProjectMetadataRepository(
    private val spireRemoteConnectionModel: ConnectionStatus,
    private val localProjectMetadataStore: LocalProjectMetadataStore,
    private val remoteProjectMetadataStore: RemoteProjectMetadataStore
) {
    /**
     * The status is re-read on every access, so the connection can change between calls, or even
     * between two reads within one call.
     */
    private val isRemoteConnected: Boolean
        get() = spireRemoteConnectionModel.isConnected()

    private suspend fun getCombinedLocalAndRemoteProjectList(): List<ProjectListItemModel>? {
        // If either list fails to load, the result is null rather than a partial list. Projects
        // are matched by name, and the local entry wins a clash: local [A, B] and remote [B, C]
        // give [A, B, C], with B taken from the local list.
        val localMetadataList = localProjectMetadataStore.listProjects() ?: run {
            zerror("Failed to retrieve local project metadata list")
            return null
        }

        val remoteMetadataList = remoteProjectMetadataStore.getProjectList() ?: run {
            Timber.w("Failed to retrieve remote project metadata list")
            return null
        }

        val remoteMetadataListWithUniqueRemoteProjects = remoteMetadataList.filter { remoteProject ->
            localMetadataList.none { it.name == remoteProject.name }
        }

        return localMetadataList + remoteMetadataListWithUniqueRemoteProjects
    }

    suspend fun getProjectList(): List<ProjectListItemModel>? {
        // The rule that a project needs at least one track applies only in local mode; remote mode
        // does not filter on track count.
        val modeMetadataList: List<ProjectListItemModel>? = when (isRemoteConnected) {
            true -> {
                Timber.d("Remote mode: retrieving combined project metadata list")
                getCombinedLocalAndRemoteProjectList()
            }
            false -> {
                Timber.d("Local mode: retrieving local project metadata list")
                localProjectMetadataStore.listProjects()?.filter {
                    it.simpleProjectModel.trackCount > 0
                }
            }
        }

        // A null list stays null, and in either mode each project with trackGroupCount above zero
        // is removed and logged.
        return modeMetadataList?.filter {
            if (it.simpleProjectModel.trackGroupCount > 0) {
                Timber.w("Project ${it.name} has track groups. Excluding from project list.")
                false
            } else {
                true
            }
        }
    }

    suspend fun getProjectMetadata(projectId: String): ProjectMetadata? {
        // The local lookup only runs when it is actually needed
        val localProjectMetadata: suspend () -> ProjectMetadata? = {
            localProjectMetadataStore.getProjectMetadata(projectId)
        }

        return when (isRemoteConnected) {
            true -> {
                // A null answer to the existence check returns null without trying the local
                // store, while a false answer falls back to the local lookup.
                val projectExists = remoteProjectMetadataStore.doesProjectExist(projectId) ?: run {
                    Timber.w("Failed to check if project $projectId exists remotely")
                    return null
                }
                when (projectExists) {
                    true -> remoteProjectMetadataStore.getProjectMetadata(projectId)
                    false -> localProjectMetadata()
                }
            }
            false -> localProjectMetadata()
        }
    }

    /**
     * Returns at once, and the listener is called later on the main dispatcher, possibly with
     * null. Both coroutines run in GlobalScope, so they are not cancelled along with any caller's
     * scope.
     */
    fun loadProjectMetadata(projectId: String, listener: (ProjectMetadata?) -> Unit) {
        GlobalScope.launch {
            val projectMetadata = getProjectMetadata(projectId)
            GlobalScope.launch(Dispatchers.Main) { listener(projectMetadata) }
        }
    }
}
