/*
 * Shrinks a waveform by keeping the highest-amplitude sample from each consecutive block of
 * downsampleFactor samples, writing into a caller-supplied list that is cleared first. A factor
 * above 1 also appends the input's last sample. The private helper scans one block and returns
 * Silence when a bounds check yields null.
 */
package com.brirevik.spire.waveform.edit

import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.model.WaveformSample
import kotlin.math.ceil
import kotlin.math.min

fun List<WaveformSample>.downsampleBy(downsampleFactor: Int, result: MutableList<WaveformSample>) {
    if (downsampleFactor <= 0) {
        zerror("downsampleFactor must be > 0")
        return
    }
    result.clear()

    if (isEmpty()) {
        return
    }

    // Ceiling division keeps a partial final block: 10 samples with factor 4 gives 3 blocks,
    // covering 0..3, 4..7 and 8..9.
    val numSamples = ceil(size / downsampleFactor.toDouble()).toInt()
    repeat(numSamples) { index ->
        val start = index * downsampleFactor
        val range = start until min(start + downsampleFactor, size)
        val sample = maxPeakInRange(this, range)
        result.add(sample)
    }

    // The final sample is always appended as well
    if (downsampleFactor > 1) {
        result.add(last())
    }
}

private fun maxPeakInRange(list: List<WaveformSample>, range: IntRange): WaveformSample {
    val size = list.size
    val inBounds = checkCondition(range.start < size, "Range start was less than waveform data size")
    inBounds ?: return WaveformSample.Silence
    val inBounds2 = checkCondition(range.endInclusive < size, "Range end was greater than waveform data size")
    inBounds2 ?: return WaveformSample.Silence

    // Starting from Silence, a sample replaces the maximum only if its amplitude is strictly
    // greater.
    var max: WaveformSample = WaveformSample.Silence
    for (i in range) {
        if (list[i].amplitude > max.amplitude) {
            max = list[i]
        }
    }
    return max
}

fun List<WaveformSample>.toMutableWaveformData(): MutableList<WaveformSample> {
    return toMutableList()
}
