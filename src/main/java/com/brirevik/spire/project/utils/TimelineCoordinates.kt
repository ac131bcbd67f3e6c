/*
 * Converts a timeline time into a fraction of a region, where 0 is the region's start and 1 is its
 * end. The division goes through RangeUtils.safeDivide.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.utils.RangeUtils
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.ui.playhead.TimelineModel

object TimelineCoordinates {

    fun toRelativePosition(position: Float, duration: Float, startTime: Float): Float {
        // Example: position 12, startTime 10 and duration 4 give (12 - 10) / 4 = 0.5.
        return RangeUtils.safeDivide(position - startTime, duration)
    }

    fun toPositionInRegion(position: Float, visibleTimelineRegion: VisibleTimelineRegion): Float =
            toRelativePosition(
                    position = position,
                    duration = visibleTimelineRegion.duration,
                    startTime = visibleTimelineRegion.startTime
            )

    fun toPositionInTimeline(position: Float, timelineModel: TimelineModel): Float =
            toPositionInRegion(position, timelineModel.visibleTimelineRegion)
}
