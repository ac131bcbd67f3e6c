package com.brirevik.spire.project.ui.waveform

import android.graphics.Rect
import android.util.Size
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.utils.TimelineCoordinates
import com.brirevik.spire.timeline.TimelineRegion
import io.reactivex.Flowable
import io.reactivex.functions.Function3

/**
 * Outputs a list of Rects computed from a list of Dim Regions.
 *
 * @param visibleTimelineRegion represents the section of the timeline that is shown on screen
 * @param dimRegions the dim regions for the timeline
 * @param viewSize the size of the view
 */
class DimRegionRects(visibleTimelineRegion: ReadableValue<VisibleTimelineRegion>,
                     dimRegions: ReadableValue<List<TimelineRegion>>,
                     viewSize: ReadableValue<Size>)
{
    /**
     * A stream of list of [Rect] instances representing dim regions within the view
     */
    val rectStream: Flowable<List<Rect>> = Flowable.combineLatest(
            visibleTimelineRegion.stream,
            dimRegions.stream,
            viewSize.stream,
            DimRectCombiner())

    /**
     * Converts a list of time regions into a list of [Rect]s
     */
    private class DimRectCombiner : Function3<VisibleTimelineRegion, List<TimelineRegion>, Size, List<Rect>>
    {
        // combineLatest calls this again whenever the visible region, the regions or the size
        // emits, so the whole list is rebuilt each time.
        override fun apply(
                visibleTimelineRegion: VisibleTimelineRegion,
                regions: List<TimelineRegion>,
                size: Size): List<Rect>
        {
            // Maps a timeline time to a view x: its relative position within the visible region
            // times the view width, truncated by toInt.
            val timeToPixel = { time: Float ->
                (size.width * TimelineCoordinates.toRelativePosition(time, visibleTimelineRegion.duration, visibleTimelineRegion.startTime)).toInt()
            }

            // One Rect per region, in input order; an empty region list yields an empty list.
            val list = ArrayList<Rect>(regions.size)

            regions.forEach {
                val left = timeToPixel(it.startTime)
                val right = timeToPixel(it.endTime)
                // Each rect spans the full view height; left and right are not clamped, so regions
                // outside the visible window give off-screen x values.
                list.add(Rect(left, 0, right, size.height))
            }

            return list
        }
    }
}
