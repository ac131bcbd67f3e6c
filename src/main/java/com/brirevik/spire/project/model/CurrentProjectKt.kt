package com.brirevik.spire.project.model

import com.brirevik.spire.common.extensions.getOrNull

/**
 * The getter builds a new ProjectState() on every read while no project is current.
 */
val CurrentProjectProvider.currentOrEmptyProject: ProjectState2 get() = currentProject.value.getOrNull() ?: ProjectState()
