/*
 * Either unbounded, or bounded to a timeline region together with the playhead edge that tracks
 * it.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.ui.playhead.GhostPlayheadContainerView.PlayheadTrackingEdge
import com.brirevik.spire.timeline.TimelineRegion

sealed class ContainerRegion {
    object Unbounded : ContainerRegion()
    class Bounded(
        val timelineRegion: TimelineRegion,
        val trackingEdge: PlayheadTrackingEdge
    ) : ContainerRegion()
}
