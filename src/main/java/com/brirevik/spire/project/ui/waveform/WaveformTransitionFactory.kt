package com.brirevik.spire.project.ui.waveform

import android.util.Size
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.waveform.edit.downsampleBy
import timber.log.Timber

/**
 * Creating waveform transitions and transition groups for use in animation.
 */
object WaveformTransitionFactory {
    /**
     * Build a [WaveformTransitionData] object to represent the properties at the start of a transition.
     *
     * @param rawWaveformData Raw, undownsampled waveform data.
     * @param downsampleFactor Downsample factor.
     * @param nextDownsampleFactor Downsample factor of the process that comes after this transition.
     * @param finalDownsampleFactor Final downsample factor.
     * @param finalRegion Final visible region.
     * @param startTime Anchor time of the final region.
     * @param endTime Duration of the timeline.
     * @param size Size of the view that we're animating for.
     *
     * @return A transition object representing the beginning of this step.
     */
    private fun buildTransition(
        rawWaveformData: List<WaveformSample>,
        downsampleFactor: Int,
        nextDownsampleFactor: Int,
        finalDownsampleFactor: Int,
        finalRegion: VisibleTimelineRegion,
        startTime: Float,
        endTime: Float,
        size: Size
    ): WaveformTransitionData {
        // The step opens on the region for its own factor, anchored at the final region's anchor
        // time.
        val initialRegion = DownsampleUtils.regionForFactor(downsampleFactor, startTime, endTime)

        // If this is the final downsample factor, we're at the end of the animation, so use the
        // final region, otherwise get a region based on the next downsample factor.
        val newRegion =
            if (downsampleFactor == finalDownsampleFactor) {
                finalRegion
            } else {
                DownsampleUtils.regionForFactor(nextDownsampleFactor, startTime, endTime)
            }

        // Only the raw samples under the opening region are downsampled, so the path covers just
        // that span.
        val slicedData = DownsampleUtils.sliceRawData(rawWaveformData, initialRegion)
        val downsampledData = mutableListOf<WaveformSample>()
        slicedData.downsampleBy(
                downsampleFactor, downsampledData)

        val path = WaveformPathBuilder.buildPath(downsampledData)
        val path1 = path.waveformPath

        val initialPixelsPerPoint =
                WaveformScale.widthForSamples(
                        size.width, initialRegion.duration, downsampleFactor)

        // Scaled with the current factor, not the next one, because the same path is drawn at both
        // ends of the step.
        val newPixelsPerPoint =
                WaveformScale.widthForSamples(
                        size.width, newRegion.duration, downsampleFactor)

        val startTimeOffset = initialRegion.startTime
        val finalStartTimeOffset = newRegion.startTime
        // Shift in start time across the step; zero when both regions start at the same time.
        val duration1 = finalStartTimeOffset - startTimeOffset
        // Never negative. For example, an 8 s opening region and a 4 s closing region give 4.
        val durationDiff = Math.abs(initialRegion.duration - newRegion.duration)

        return WaveformTransitionData(path1, downsampleFactor, initialPixelsPerPoint, 0F,
                newPixelsPerPoint, duration1, durationDiff)
    }

    /**
     * Build a transition group of `WaveformTransitionData`s to represent this set of transitions.
     */
    fun buildTransitions(
        rawWaveformData: List<WaveformSample>,
        initialVisibleTimelineRegion: VisibleTimelineRegion,
        finalZoomedTimelineRegion: VisibleTimelineRegion,
        endTime: Float,
        viewSize: Size
    ): WaveformTransitionGroup? {
        val initialDownsampleFactor = WaveformScale.downsampleFactorFor(initialVisibleTimelineRegion.duration)
        val finalDownsampleFactor = WaveformScale.downsampleFactorFor(finalZoomedTimelineRegion.duration)
        val startTime = finalZoomedTimelineRegion.anchor
        val transitions = mutableListOf<WaveformTransitionData>()

        // Null only when the initial factor is below the final one.
        val intermediateSteps = DownsampleUtils.downsampleFactors(initialDownsampleFactor, finalDownsampleFactor)
        if (intermediateSteps == null) {
            Timber.d("Animated downsample factor list was null, not getting waveform transitions")
            return null
        }

        // Sum of every step's relative duration. The renderer divides by it so keyframe fractions
        // end at 1.
        var startTimeOffset1 = 0F

        for (i in intermediateSteps.indices) {
            val downsampleFactor = intermediateSteps[i]
            // With the default step count the list always ends on the final factor, so this
            // fallback goes unused in buildTransition.
            val nextDownsampleFactor =
                if (i + 1 < intermediateSteps.size) {
                    intermediateSteps[i + 1]
                } else {
                    finalDownsampleFactor
                }

            val transition = buildTransition(
                    rawWaveformData,
                    downsampleFactor,
                    nextDownsampleFactor,
                    finalDownsampleFactor,
                    finalZoomedTimelineRegion, startTime,
                    endTime, viewSize)

            startTimeOffset1 += transition.relativeDuration

            transitions.add(transition)
        }

        return WaveformTransitionGroup(transitions, startTimeOffset1)
    }

}
