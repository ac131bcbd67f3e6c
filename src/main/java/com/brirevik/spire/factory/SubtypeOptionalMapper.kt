package com.brirevik.spire.factory

import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.project.model.EditAction
import io.reactivex.functions.Function
import java.util.Optional

private object SubtypeOptionalMapper : Function<Optional<EditAction>, Optional<EditAction.Paste>> {
    override fun apply(t: Optional<EditAction>): Optional<EditAction.Paste> {
        // An empty input or any action other than Paste gives an empty Optional, because as?
        // yields null instead of throwing.
        return Optional.ofNullable(t.getOrNull() as? EditAction.Paste)
    }
}
