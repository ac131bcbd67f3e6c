/*
 * RxJava mapper that returns the project state from an (Optional project state, transport state)
 * pair and drops the transport state. The Optional must be present, because Optional.get() throws
 * NoSuchElementException when it is empty.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.remote.TransportState
import io.reactivex.functions.Function
import java.util.Optional

object UnwrapOptionalFunction : Function<Pair<Optional<ProjectState2>, TransportState>, ProjectState2> {
    override fun apply(t: Pair<Optional<ProjectState2>, TransportState>): ProjectState2 = t.first.get()
}
