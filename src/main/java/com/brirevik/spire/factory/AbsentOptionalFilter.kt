package com.brirevik.spire.factory

import com.brirevik.spire.core.data.model.ProjectState
import io.reactivex.functions.Function
import java.util.Optional

private object AbsentOptionalFilter : Function<Optional<ProjectState>, Boolean> {
    /**
     * True only when the Optional holds no project state.
     */
    override fun apply(t: Optional<ProjectState>): Boolean = !t.isPresent
}
