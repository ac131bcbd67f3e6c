package com.brirevik.spire.project.ui.playhead

import com.brirevik.spire.project.utils.TimelineCoordinates

/**
 * If the timeline has zoomed into the project, the resolution of the project
 * needs to account for the timeline's startTime and duration.
 */
internal fun TimelineModel.positionToTime(position: Float): Float =
    visibleTimelineRegion.startTime + visibleTimelineRegion.duration * position

/**
 * @param timeInSeconds a time value in the project.
 * @return the position of this time relative to the visible timeline region.
 */
internal fun TimelineModel.timeToNormalizedPosition(timeInSeconds: Float) =
    TimelineCoordinates.toPositionInTimeline(timeInSeconds, this)
