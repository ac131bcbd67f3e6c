/*
 * Maps a notes state to true only when it is ProjectNotesState.Idle; any other state gives false.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.model.ProjectNotesState
import io.reactivex.functions.Function

internal object TrackUiEventFilter : Function<ProjectNotesState, Boolean> {
    override fun apply(it: ProjectNotesState): Boolean {
        return it is ProjectNotesState.Idle
    }
}
