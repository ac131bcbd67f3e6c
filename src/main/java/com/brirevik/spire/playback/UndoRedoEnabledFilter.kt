package com.brirevik.spire.playback

import g.b.d0.i_2

internal object UndoRedoEnabledFilter : i_2<SealedState, Boolean> {

    override fun apply(it: SealedState): Boolean {
        // Any state other than Empty counts as enabled.
        return it != SealedState.Empty
    }
}
