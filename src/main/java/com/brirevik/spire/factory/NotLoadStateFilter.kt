/*
 * Maps a playback state to true for every state except SealedState.Ready, which gives false.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.playback.SealedState
import io.reactivex.functions.Function

internal object NotLoadStateFilter : Function<SealedState, Boolean> {
    override fun apply(it: SealedState): Boolean {
        return it !is SealedState.Ready
    }
}
