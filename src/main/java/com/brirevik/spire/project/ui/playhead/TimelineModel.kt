package com.brirevik.spire.project.ui.playhead

import com.brirevik.spire.project.ui.VisibleTimelineRegion

/**
 * Holds the project duration and the visible timeline region.
 *
 * @param projectDuration The duration of the project.
 * @param visibleTimelineRegion A representation of how the timeline
 * has zoomed into the project.
 */
data class TimelineModel(
    val projectDuration: Float,
    val visibleTimelineRegion : VisibleTimelineRegion = VisibleTimelineRegion(0f, 0f, 5f, false))
