/*
 * Edits waveform sample lists in place for multitrack operations, turning the info objects' times
 * into sample indices by multiplying by 12 and truncating. duplicate copies a region to a paste
 * position, padding with Silence when the paste runs past the end; merge overlays samples; trim
 * silences or clears a range.
 */
package com.brirevik.spire.waveform.edit

import com.brirevik.spire.common.extensions.intersect
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.project.manager.MultitrackEditor

fun MutableList<WaveformSample>.duplicate(tracksDuplicateInfo: MultitrackEditor.TracksDuplicateInfo) {
    val copyRegionIntRange: IntRange = tracksDuplicateInfo.copiedRegion.run {
        val start = startTime.toSampleIndex()
        val end = endTime.toSampleIndex()
        return@run (start..end)
    }
    val startInsertIndex = tracksDuplicateInfo.pasteStartTime.toSampleIndex()
    // For example, copying 0..2 and pasting at index 5 gives 5..8; if the list's last index is 6,
    // diff is 2 and two Silence samples are appended.
    val pasteRegionIntRange = startInsertIndex..(startInsertIndex + copyRegionIntRange.count())
    val diff = pasteRegionIntRange.last - indices.last

    if (diff > 0) {
        addAll(size, List(diff) { WaveformSample.Silence })
    }

    // Copied indices beyond the list's end are filled with Silence.
    val duplicatedRegionSamplesList: List<WaveformSample> = List(copyRegionIntRange.count()) { index ->
        getOrNull(copyRegionIntRange.first + index) ?: WaveformSample.Silence
    }

    duplicatedRegionSamplesList.forEachIndexed { index, waveformSample ->
        this[pasteRegionIntRange.first + index] = waveformSample
    }
}

/**
 * Merge two waveforms. Any waveform samples from merging waveform that are non-silent
 * will be set at the same index in the original waveform; samples beyond its end are appended
 */
fun MutableList<WaveformSample>.merge(mergingWaveform: List<WaveformSample>) {
    mergingWaveform.forEachIndexed { index, waveformSample ->
        when {
            (index >= size) -> add(waveformSample)
            (waveformSample != WaveformSample.Silence) -> this[index] = waveformSample
        }
    }
}

fun MutableList<WaveformSample>.trim(trackTrimInfo: MultitrackEditor.TrackTrimInfo) {
    val start = trackTrimInfo.startTime.toSampleIndex()
    val end = trackTrimInfo.endTime.toSampleIndex()
    val erasureRange = start..end
    val trackRange = 0..(size - 1)

    // An intersection covering the whole track clears the list instead of silencing it, and an
    // empty intersection leaves the list unchanged.
    when (val intersection = trackRange.intersect(erasureRange)) {
        trackRange -> clear()
        IntRange.EMPTY -> return
        else -> {
            for (index in intersection.first..intersection.last) {
                this[index] = WaveformSample.Silence
            }
        }
    }
}

private fun Float.toSampleIndex() = (this * 12).toInt()
