package com.brirevik.spire.project.model

import com.brirevik.spire.common.extensions.getOrNull

/**
 * Builds a new ProjectState() on every call while no project is current.
 */
fun CurrentProjectProvider.getCurrentOrEmptyProject(): ProjectState2 = currentProject.value.getOrNull() ?: ProjectState()
