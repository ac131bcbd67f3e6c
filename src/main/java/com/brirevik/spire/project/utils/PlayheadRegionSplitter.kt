/*
 * Proposes a new region of up to one time unit beside the playhead, clamped into an allowed
 * region. TOWARD_PLAYHEAD makes the region end at the playhead, and AWAY_FROM_PLAYHEAD makes it
 * start there. Either way, a result narrower than 0.1 is rejected with null. isAboveThreshold is
 * an independent check of the playhead x against 6.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.timeline.TimelineRegion

object PlayheadRegionSplitter {

    @Suppress("MagicNumber")
    private const val MIN_DISTANCE_FROM_PLAYHEAD_TO_CREATING_REGION = 0.10f

    private const val NEW_REGION_LENGTH = 1f

    private const val THRESHOLD_PLAYHEAD_X_FOR_REGION_CREATION = 6f

    @Suppress("MagicNumber")
    fun isAboveThreshold(playheadX: Float): Boolean {
        return playheadX >= (THRESHOLD_PLAYHEAD_X_FOR_REGION_CREATION)
    }

    fun computeRegion(
        playheadX: Float,
        allowedRegion: TimelineRegion,
        direction: PlayheadDirection
    ): TimelineRegion? {
        val (allowedRegionStartTime, allowedRegionEndTime) = allowedRegion
        val newRegion = when (direction) {
            PlayheadDirection.TOWARD_PLAYHEAD -> {
                // For example, playhead 3.5 with allowed region 3..10 gives minTime 3 (2.5 clamped
                // up) and maxTime 3.5, so the region is 3..3.5.
                val minTime = (playheadX - NEW_REGION_LENGTH)
                    .coerceIn(allowedRegionStartTime, allowedRegionEndTime)
                val maxTime = playheadX.coerceIn(minTime, allowedRegionEndTime)
                // don't allow tiny slivers of regions to be created
                if (maxTime - minTime < MIN_DISTANCE_FROM_PLAYHEAD_TO_CREATING_REGION) {
                    // The early return bypasses newRegion, so callers receive null rather than a
                    // sliver.
                    return null
                }
                TimelineRegion(minTime, maxTime)
            }
            PlayheadDirection.AWAY_FROM_PLAYHEAD -> {
                val minTime = playheadX.coerceIn(allowedRegionStartTime, allowedRegionEndTime)
                // For example, playhead 9.95 with allowed region 0..10 gives 9.95..10. That is
                // 0.05 wide, below the minimum, so the result is null.
                val maxTime = (minTime + NEW_REGION_LENGTH).coerceIn(
                    minTime,
                    allowedRegion.endTime
                )
                if (maxTime - minTime < MIN_DISTANCE_FROM_PLAYHEAD_TO_CREATING_REGION) {
                    return null
                }
                TimelineRegion(minTime, maxTime)
            }
        }
        return newRegion
    }

    enum class PlayheadDirection {
        TOWARD_PLAYHEAD,
        AWAY_FROM_PLAYHEAD
    }
}
