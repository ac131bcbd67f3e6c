package com.brirevik.spire.factory

import com.brirevik.spire.project.model.ProjectNotesState
import io.reactivex.functions.Function

private object NonSpecialEventFilter : Function<ProjectNotesState, Boolean> {
    /**
     * True for every notes state except Idle, whatever its other subtype.
     */
    override fun apply(projectNotesState: ProjectNotesState): Boolean = projectNotesState !is ProjectNotesState.Idle
}
