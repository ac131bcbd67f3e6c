package com.brirevik.spire.factory

import com.brirevik.spire.project.model.ProjectState2
import io.reactivex.functions.Predicate
import java.util.Optional

object AbsentOptionalFilter : Predicate<Optional<ProjectState2>> {
    /**
     * True only when the Optional holds no project state.
     */
    override fun test(t: Optional<ProjectState2>): Boolean = !t.isPresent
}
