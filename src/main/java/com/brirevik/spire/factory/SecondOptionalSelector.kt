package com.brirevik.spire.factory

import com.brirevik.spire.project.model.EditAction
import io.reactivex.functions.Function
import java.util.Optional

private object SecondOptionalSelector : Function<Pair<Optional<EditAction>, Optional<EditAction>>, Optional<EditAction>> {
    /**
     * Returns the second element unchanged, so an empty Optional stays empty.
     */
    override fun apply(t: Pair<Optional<EditAction>, Optional<EditAction>>): Optional<EditAction> = t.second
}
