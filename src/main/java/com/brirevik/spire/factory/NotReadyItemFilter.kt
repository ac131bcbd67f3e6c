package com.brirevik.spire.factory

import com.brirevik.spire.project.ui.VisibleTimelineRegion
import io.reactivex.functions.Function

private object NotReadyItemFilter : Function<VisibleTimelineRegion, Boolean> {
    /**
     * True while the visible timeline region is not zoomed in.
     */
    override fun apply(t: VisibleTimelineRegion): Boolean = !t.isZoomedIn
}
