package com.brirevik.spire.project.manager

import com.brirevik.spire.project.data.metadata.ProjectMetadata

/**
 * Controls project access operations
 */
interface ProjectControl {

    /**
     * Unloads active project
     * @return boolean true if succeeds
     */
    suspend fun unloadCurrentProject(): Boolean

    /**
     * Loads project with given ProjectMetadata
     * @param metadata [ProjectMetadata] used for loading new project
     */
    suspend fun loadProject(metadata: ProjectMetadata): Boolean

    /**
     * Clears undo/redo history
     */
    suspend fun clearUndoRedoHistory()
}
