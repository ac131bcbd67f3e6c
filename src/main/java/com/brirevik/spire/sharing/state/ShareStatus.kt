/*
 * Tracks a share in flight: before work starts, while it runs with a progress value, or Idle when
 * nothing is being shared.
 */
package com.brirevik.spire.sharing.state

import com.brirevik.spire.imports.ShareDestination
import com.brirevik.spire.project.model.ProjectSummary

sealed class ShareStatus {
    data class PreSharing(val shareType: ShareDestination, val simpleProjectModel: ProjectSummary) : ShareStatus()
    data class Sharing(val shareType: ShareDestination, val simpleProjectModel: ProjectSummary, val progress: Float) : ShareStatus()
    object Idle : ShareStatus()
}
