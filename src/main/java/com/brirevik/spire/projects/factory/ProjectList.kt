package com.brirevik.spire.projects.factory

import com.brirevik.spire.factory.ReverseKeyComparator
import com.brirevik.spire.project.model.ProjectListItemModel

/**
 * The projects the project list shows, most recently modified first (ReverseKeyComparator), each
 * as a [ProjectListItem].
 */
class ProjectList(models: List<ProjectListItemModel>) {

    val items: List<ProjectListItem> = models.sortedWith(ReverseKeyComparator<ProjectListItemModel>()).map { ProjectListItem(it) }

    val size: Int get() = items.size

    /** One row of the list: a project from the merged local and remote list. */
    data class ProjectListItem(val projectListItemModel: ProjectListItemModel) {
        val projectId: String get() = projectListItemModel.projectId
        val name: String get() = projectListItemModel.name
    }
}
