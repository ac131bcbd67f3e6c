/*
 * Converts a touch event's raw screen coordinates into fractions of a view's or container's size,
 * clamped to 0..1. Both calculators subtract the caller's touch offset and the on-screen origin
 * from getPointOnScreen, then divide by the available size. They return null when the origin can't
 * be found. getTouchX wraps the in-view version and falls back to 0.
 */
package com.brirevik.spire.common.utils

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import androidx.core.math.MathUtils
import com.brirevik.spire.common.extensions.getPointOnScreen

object TouchPositionCalculator {

    private fun normalize(touchPositionPx: Float, viewOriginPx: Float, viewSizePx: Float): Float {
        // Example: a touch at 250 px with origin 200 and size 100 gives 0.5. A touch left of the
        // origin clamps to 0, and one past the far edge clamps to 1.
        return MathUtils.clamp((touchPositionPx - viewOriginPx) / viewSizePx, 0f, 1f)
    }

    fun calculatePositionInView(
        touchEvent: MotionEvent,
        view: View,
        touchOffset: PointF
    ): PointF? {
        val viewLocation = view.getPointOnScreen() ?: run {
            zerror("Unable to get the location of the given view")
            return null
        }
        return PointF(
            normalize(
                touchPositionPx = touchEvent.rawX - touchOffset.x,
                viewOriginPx = viewLocation.x.toFloat(),
                viewSizePx = view.width.toFloat()
            ),
            normalize(
                touchPositionPx = touchEvent.rawY - touchOffset.y,
                viewOriginPx = viewLocation.y.toFloat(),
                viewSizePx = view.height.toFloat()
            )
        )
    }

    /**
     * The span is the container size minus the touched view's size, so 400 px minus 100 px gives
     * 300 px, and a point 150 px past the container origin maps to 0.5.
     */
    fun calculatePositionInContainer(
        touchEvent: MotionEvent,
        touchedView: View,
        containerView: View,
        touchOffset: PointF
    ): PointF? {
        val containerLocation = containerView.getPointOnScreen() ?: run {
            zerror("Unable to get the location of the container view")
            return null
        }
        return PointF(
            normalize(
                touchPositionPx = touchEvent.rawX - touchOffset.x,
                viewOriginPx = containerLocation.x.toFloat(),
                viewSizePx = containerView.width.toFloat() - touchedView.width.toFloat()
            ),
            normalize(
                touchPositionPx = touchEvent.rawY - touchOffset.y,
                viewOriginPx = containerLocation.y.toFloat(),
                viewSizePx = containerView.height.toFloat() - touchedView.height.toFloat()
            )
        )
    }

    fun getTouchX(
        touchEvent: MotionEvent,
        view: View,
        touchOffset: PointF = PointF(0f, 0f) // Set the default value to "no offset"
    ): Float {
        // A missing view location also yields 0, which cannot be told apart from a touch at the
        // left edge.
        return calculatePositionInView(touchEvent, view, touchOffset)?.x ?: run {
            zerror("Unable to get the position of touch")
            0f
        }
    }
}
