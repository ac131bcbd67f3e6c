/*
 * Asks the project repository for a project URL built from a name, a mix path and an id, then
 * reports it as the step's projectId. A null URL is reported as ProjectFileFailed.
 */
package com.brirevik.spire.q.share.zip

import com.brirevik.spire.project.repository.ProjectRepository
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.sharing.state.ShareError
import timber.log.Timber

class MakeProjectFromAudioFileHandler(
    private val stepListener: StepListener,
    private val projectRepository: ProjectRepository
) : StepHandler {

    suspend fun makeProjectFromAudioFile(projectName: String, mixPath: String, projectId: String) {
        val projectUrl = projectRepository.getProjectUrl(projectName, mixPath, projectId)
        projectUrl?.let { url: String -> stepListener.onSuccess(ShareStepData(projectId = url)) } ?: stepListener.onFailure(ShareError.ProjectFileFailed)
    }

    /**
     * Only notifies the listener; the suspended repository lookup is not stopped here.
     */
    override fun cancel() {
        Timber.d("Canceling make spire project file")
        stepListener.onCanceled()
    }

}
