/*
 * Three project load states: idle, loading a specific ProjectListItem, and finished. Only
 * LoadingProject carries data.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.projects.factory.ProjectList.ProjectListItem

sealed class ProjectLoadState {
    object Idle: ProjectLoadState()
    data class LoadingProject(val projectListItem: ProjectListItem): ProjectLoadState()
    object Finished: ProjectLoadState()
}
