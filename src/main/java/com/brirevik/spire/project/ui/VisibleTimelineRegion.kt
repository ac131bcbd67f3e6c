package com.brirevik.spire.project.ui

import androidx.core.math.MathUtils

/**
 * isZoomedIn is true whenever duration differs from total, including a duration longer than total.
 */
data class VisibleTimelineRegion(val startTime: Float, val anchor: Float, val duration: Float, val isZoomedIn: Boolean) {
    val endTime get() = startTime + duration

    /**
     * Example: anchor 30, total 60, duration 20 gives startTime 30 - 0.5 * 20 = 20, so the window
     * is 20..40 and the anchor sits at its midpoint.
     */
    companion object {
        // Places the anchor at the same relative position inside the visible window as inside the total length.
        fun create(anchor: Float, total: Float, duration: Float): VisibleTimelineRegion = VisibleTimelineRegion(
                startTime = MathUtils.clamp(anchor - (anchor / total) * duration, 0f, total),
                anchor = anchor,
                duration = duration,
                isZoomedIn = duration != total
        )
    }
}
