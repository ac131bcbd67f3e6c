package com.brirevik.spire.project.utils

import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object TimelineViewportCalculator {

    private const val VISIBLE_REGION_DURATION_IN_SECONDS = 12f

    /**
     *  Compute viewport region of the timeline given an anchor position and duration.
     *
     *  Following states are possible:
     *  - timeline not longer than the visible duration: display it from the left edge, at least 5s wide
     *  - anchor near the start: display from 4s before the anchor (not before the left edge)
     *  - anchor near the end: display up to 1s beyond the anchor (not beyond the timeline end)
     *  - otherwise: region created around the anchor
     */
    @Suppress("MagicNumber")
    fun computeAnchoredViewport(
        anchoredAtTime: Float,
        fullTimelineDuration: Float
    ): VisibleTimelineRegion {
        val visibleRegionDuration = VISIBLE_REGION_DURATION_IN_SECONDS
        // Example: a 3s timeline is shown 5s wide, and an 8s timeline is shown 8s wide.
        if (fullTimelineDuration <= visibleRegionDuration) {
            // our timeline is not longer than our visible duration,
            // show the whole timeline from the left edge, at least 5 seconds wide.
            val fakeTimelineDuration = max(5f, fullTimelineDuration)
            return VisibleTimelineRegion(0f, 0f, fakeTimelineDuration, true)
        }

        // This scales the anchor onto 12 units of the whole timeline: a 60s timeline with the
        // anchor at 15s gives 3, which takes the near-start branch.
        val anchorQuadrantPosition = (anchoredAtTime / fullTimelineDuration) * visibleRegionDuration
        val remainingQuadrants = visibleRegionDuration - anchorQuadrantPosition

        var region = when {
            anchorQuadrantPosition < 4 -> {
                // our anchor is near the start, display from 4s before the anchor
                val viewportStartTime = max(0f, anchoredAtTime - 4)
                VisibleTimelineRegion(
                    viewportStartTime,
                    viewportStartTime / (1 - (visibleRegionDuration / fullTimelineDuration)),
                    visibleRegionDuration,
                    true
                )
            }

            remainingQuadrants < 1 -> {
                // our anchor is near the end, display up to 1s beyond the anchor
                val viewportEndTime = min(fullTimelineDuration, anchoredAtTime + 1)
                // The viewport keeps the full 12s width: full 60 with the anchor at 59.5 gives end
                // 60 and start 48.
                val viewportStartTime = viewportEndTime - visibleRegionDuration
                VisibleTimelineRegion(
                    viewportStartTime,
                    viewportStartTime / (1 - (visibleRegionDuration / fullTimelineDuration)),
                    visibleRegionDuration,
                    true
                )
            }

            else -> {
                VisibleTimelineRegion.create(
                    anchor = anchoredAtTime,
                    total = fullTimelineDuration,
                    duration = visibleRegionDuration
                )
            }
        }

        // The anchor is clamped into [0, fullTimelineDuration]. An overshoot within 1e-5 is
        // treated as float rounding and clamped without logging.
        val anchor = region.anchor
        region = when {
            anchor < 0 -> {
                zerror("Cannot have a negative anchor")
                region.copy(anchor = 0f)
            }
            anchor > fullTimelineDuration -> {
                if (abs(anchor - fullTimelineDuration) > 1e-5f) {
                    zerror("Cannot have an anchor beyond our timeline duration")
                }
                region.copy(anchor = fullTimelineDuration)
            }
            else -> region
        }

        return region
    }
}
