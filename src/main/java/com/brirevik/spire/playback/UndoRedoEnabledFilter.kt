/*
 * Maps an undo/redo state to true unless it is SealedState.Empty.
 */
package com.brirevik.spire.playback

import io.reactivex.functions.Function

internal object UndoRedoEnabledFilter : Function<SealedState, Boolean> {

    override fun apply(it: SealedState): Boolean {
        return it != SealedState.Empty
    }
}
