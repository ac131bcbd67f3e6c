package com.brirevik.spire.factory

import com.brirevik.spire.remote.AudioEngineMode
import io.reactivex.functions.Function

private object NormalModeFilter : Function<Pair<AudioEngineMode, Boolean>, Boolean> {
    override fun apply(t: Pair<AudioEngineMode, Boolean>): Boolean {
        val (mode, clearToPlay) = t
        // Needs both the clear-to-play flag and NORMAL mode; either alone gives false.
        return clearToPlay && mode === AudioEngineMode.NORMAL
    }
}
