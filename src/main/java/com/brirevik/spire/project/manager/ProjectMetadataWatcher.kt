/*
 * Keeps the latest metadata of one project available as a stream. It loads the metadata at
 * construction and again whenever a remote event carries this project's ID. Each loaded value goes
 * into a behavior processor, so a new subscriber to metadataFlow first gets the most recent value
 * and then any later reloads.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.repository.ProjectMetadataRepository
import com.brirevik.spire.remote.RemoteEventListener
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import timber.log.Timber

/**
 * Watch for updates to a particular project and emit if they occur
 */
class ProjectMetadataWatcher(
        val projectId: String,
        private val projectMetadataRepository: ProjectMetadataRepository
): RemoteEventListener {
    private val metadataSubject: BehaviorProcessor<ProjectMetadata> = BehaviorProcessor.create()
    val metadataFlow: Flowable<ProjectMetadata> = metadataSubject


    private fun observeMetadata() {
        projectMetadataRepository.loadProjectMetadata(projectId) { metadata ->
            if (metadata == null) {
                Timber.w("Not updating project metadata since getProjectMetadata failed")
                return@loadProjectMetadata
            }
            Timber.d("Got updated project metadata - $metadata")

            metadataSubject.onNext(metadata)
        }
    }

    override fun onIdReceived(id: String) {
        // Events for other project IDs are reported and cause no reload.
        if (id != projectId) {
            zerror("Received project updated for unexpected project ID $id")
            return
        }

        observeMetadata()
    }

    /**
     * This comes after the property declarations, so metadataSubject already exists before the
     * first load starts.
     */
    init {
        observeMetadata()
    }
}
