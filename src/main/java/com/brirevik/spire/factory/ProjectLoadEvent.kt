/*
 * Events reported while a project loads. Singleton objects mark states that carry no data, while
 * data classes carry the affected ProjectListItem or, for Syncing, a progress value.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.projects.factory.ProjectList.ProjectListItem

sealed class ProjectLoadEvent {
    /**
     * True only for the Idle object; every other event, including NotStarted and Finished, gives
     * false.
     */
    val isIdle: Boolean
        get() = this is Idle

    object Idle: ProjectLoadEvent()
    object NotStarted: ProjectLoadEvent()
    object Reset: ProjectLoadEvent()
    object Finished: ProjectLoadEvent()
    data class ProjectDeleteError(val projectListItem: ProjectListItem): ProjectLoadEvent()
    data class ProjectLoadError(val projectListItem: ProjectListItem): ProjectLoadEvent()
    data class ProjectLoadStarted(val projectListItem: ProjectListItem): ProjectLoadEvent()
    /**
     * Besides the item, carries a flag saying whether the local project view should be shown.
     */
    data class ProjectLoadedLocally(
        val projectListItem: ProjectListItem,
        val shouldShowLocalProjectView: Boolean
    ): ProjectLoadEvent()
    data class ProjectLoadedRemotely(val projectListItem: ProjectListItem): ProjectLoadEvent()
    /**
     * No range is checked on progress here.
     */
    data class Syncing(val progress: Float): ProjectLoadEvent()
}
