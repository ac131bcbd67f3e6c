package com.brirevik.spire.factory

import com.brirevik.spire.project.model.ProjectState2
import io.reactivex.functions.Predicate
import java.util.Optional

/**
 * Passes only empty Optionals; any present project state is filtered out.
 */
object AbsentOptionalFilter : Predicate<Optional<ProjectState2>> {
    override fun test(t: Optional<ProjectState2>) = !t.isPresent

}
