package com.brirevik.spire.factory

import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.project.utils.ModeUtils
import io.reactivex.functions.Predicate
import java.util.Optional

/**
 * Passes an edit-action pair only when ModeUtils reports a mode change between its two elements.
 */
private object DuplicateModelFilter : Predicate<Pair<Optional<EditAction>, Optional<EditAction>>> {
    override fun test(t: Pair<Optional<EditAction>, Optional<EditAction>>): Boolean {
        val (old, new) = t
        return ModeUtils.isModeChange(old, new)
    }
}
