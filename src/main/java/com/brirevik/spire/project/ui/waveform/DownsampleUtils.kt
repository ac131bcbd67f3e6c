package com.brirevik.spire.project.ui.waveform

import androidx.core.math.MathUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.model.WaveformSample
import kotlin.math.ceil

object DownsampleUtils {
    /**
     * Get a list of downsample factors to use for animation. This will be helpful if we need to
     * throttle the number of intermediate steps we display in an animation.
     *
     * @param initialFactor Initial downsample factor.
     * @param finalFactor Final downsample factor. Cannot be greater than [initialFactor].
     * @param intermediateStepsCount The number of intermediate steps to include in this list.
     *
     * @return A list of downsample factors to use in animation. The count could be anywhere
     * from 1 to `intermediateStepsCount`.
     */
    fun downsampleFactors(
            initialFactor: Int,
            finalFactor: Int,
            intermediateStepsCount: Int = 10): List<Int>? {

        // Factors must not rise across the animation; a reversed pair gives null.
        if (initialFactor < finalFactor) {
            zerror("Initial downsample factor must be greater than final one")
            return null
        }

        // Count of whole factors from initial to final inclusive. For example, 12 down to 3 gives
        // 10.
        val factorDiff = (initialFactor - finalFactor) + 1

        // Don't consolidate steps if the total number is already not more than our threshold.
        if (factorDiff <= intermediateStepsCount) {
            // One entry per whole factor, descending, for example 5, 4, 3.
            return (initialFactor downTo finalFactor).toList()
        }

        // Integer division, so the last gap absorbs the remainder. For example, 40 to 10 gives a
        // diff of 31 and a step of 3: 40, 37, …, 16, 10.
        val sampleSize = factorDiff / intermediateStepsCount
        val samples = mutableListOf(initialFactor)
        var lastFactor = initialFactor

        // Adds exactly count - 1 entries after the initial one and always ends on finalFactor.
        for (i in 1 until intermediateStepsCount) {
            if (i == intermediateStepsCount - 1) {
                samples += finalFactor
            } else {
                lastFactor -= sampleSize
                samples += lastFactor
            }
        }

        return samples
    }

    fun regionForFactor(downsampleFactor: Int, startTime: Float, endTime: Float): VisibleTimelineRegion {
        val newDuration = WaveformScale.durationForDownsampleFactor(downsampleFactor) / 12
        // Show the whole timeline when this factor covers more than its end time.
        return if (newDuration > endTime) {
            // The region starts at 0 whenever it would be longer than the whole timeline.
            VisibleTimelineRegion.create(0F, endTime, endTime)
        } else {
            VisibleTimelineRegion.create(startTime, endTime, newDuration)
        }
    }

    fun sliceRawData(rawWaveformData: List<WaveformSample>, visibleTimelineRegion: VisibleTimelineRegion): List<WaveformSample> {
        // Rounds up and adds one so the sample at the trailing edge is kept. For example, 10.2 px
        // gives 12 samples.
        val pixelsForDuration =
                ceil(WaveformScale.secondsToPixels(visibleTimelineRegion.duration).toDouble()).toInt() + 1
        // One raw sample per pixel; truncation drops a partial leading sample.
        val regionStartSample = WaveformScale.secondsToPixels(visibleTimelineRegion.startTime).toInt()
        val regionEndSample = MathUtils.clamp(regionStartSample + pixelsForDuration,
                regionStartSample, rawWaveformData.size)
        return rawWaveformData.slice(regionStartSample until regionEndSample)
    }
}
