/*
 * Describes how a share ended by pairing the destination and project with a progress value fixed
 * by each outcome. Canceled reports ProgressError, Failed reports its error's message, and
 * Succeeded reports Idle.
 */
package com.brirevik.spire.sharing.state

import com.brirevik.spire.analytics.data.ShareProgress
import com.brirevik.spire.imports.ShareDestination
import com.brirevik.spire.project.model.ProjectSummary

sealed class ShareState(val shareType: ShareDestination, val progress: ShareProgress, val projectModel: ProjectSummary) {
    data class Canceled(
        private val _shareType: ShareDestination,
        private val model: ProjectSummary
    ) : ShareState(_shareType, ShareProgress.ProgressError, model)

    /**
     * Exposes the ShareError publicly. Its progress text comes from error.message, so the two
     * always agree.
     */
    data class Failed(
        val error: ShareError,
        private val _shareType: ShareDestination,
        private val model: ProjectSummary
    ) : ShareState(
            _shareType,
            ShareProgress.ProgressValue(error.message),
            model
    )

    data class Succeeded(
        val data: ShareTarget,
        private val _shareType: ShareDestination,
        private val model: ProjectSummary
    ) : ShareState(_shareType, ShareProgress.Idle, model)
}
