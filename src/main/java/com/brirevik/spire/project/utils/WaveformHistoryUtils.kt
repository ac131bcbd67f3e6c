package com.brirevik.spire.project.utils

import com.brirevik.spire.project.model.WaveformHistoryPair
import com.brirevik.spire.project.model.WaveformSample
import java.util.Optional

object WaveformHistoryUtils {
    // Only a single previous waveform state is kept for undo.

    // Pushes the current waveform onto the undo stack
    fun pushWaveformData(waveformHistoryPair: WaveformHistoryPair, newWaveformData: List<WaveformSample>) {
        // The current waveform moves to the cache before being replaced, so one undo can restore
        // it.
        waveformHistoryPair.cachedWaveformData = waveformHistoryPair.currentWaveformData
        waveformHistoryPair.currentWaveformData = Optional.of(newWaveformData)
    }

    // Modifies the internal states so that the previous hard history push is erased.
    fun clearWaveformHistory(waveformHistoryPair: WaveformHistoryPair) {
        // The current waveform is kept; only the undo target is dropped, so the next undo is a
        // no-op.
        waveformHistoryPair.cachedWaveformData = Optional.empty()
    }

    // No-ops if there isn't a hard pushed history.
    fun undoWaveformHistory(waveformHistoryPair: WaveformHistoryPair) {
        // If no waveform data was cached, no-op.
        if (!waveformHistoryPair.cachedWaveformData.isPresent) {
            return
        }

        val poppedWaveformData = waveformHistoryPair.cachedWaveformData
        // Undo swaps the two slots, so a second undo brings back the newer waveform.
        waveformHistoryPair.cachedWaveformData = waveformHistoryPair.currentWaveformData
        waveformHistoryPair.currentWaveformData = poppedWaveformData
    }
}
