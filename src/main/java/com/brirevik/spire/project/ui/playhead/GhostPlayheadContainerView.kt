/*
 * Draws a ghost playhead and a shaded background span over a timeline, converting times in seconds
 * to pixel x positions within this view's width for the part of the project that is currently
 * visible. Callers set the project duration, the normal playhead time, the visible region, and a
 * container region with a tracking edge. Changes to the region, the container or the layout all go
 * through updatePlayheads, which positions the ghost playhead and then the background view. The
 * background's left edge follows the container start, and its right edge follows either the
 * container end or the normal playhead. When the visible region changes while zoomed in, the right
 * edge animates once from where it sat under the previous region.
 */
package com.brirevik.spire.project.ui.playhead

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.math.MathUtils
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.setVisible
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.AnimatorFactory
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.utils.TimelineCoordinates
import com.brirevik.spire.timeline.TimelineRegion

class GhostPlayheadContainerView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    /**
     * Upper bound for ghostPlayheadSeconds. Assign it before the ghost time, because the clamp
     * uses its value at assignment and is not reapplied when the duration changes later.
     */
    var currentProjectDuration = 0f

    /**
     * Setting this redraws nothing. It is read on the next update, as the right edge when tracking
     * NormalEdge and when deciding whether a zoom animation starts.
     */
    var normalPlayheadSeconds = 0f

    var ghostPlayheadSeconds = 0f
        set(value) {
            // Clamped to the whole project here and clamped again to the container when drawn. For
            // example, with duration 10, container 2..6 and an assigned value of 12, the stored
            // value is 10 and it is drawn at 6.
            field = MathUtils.clamp(value, 0f, currentProjectDuration)
            // Only the ghost playhead moves; the background edges are left unchanged.
            updateGhostPlayhead()
        }

    var visibleTimelineRegion: VisibleTimelineRegion = VisibleTimelineRegion(0f, 0f, 5f, false)
        set(value) {
            // The outgoing region is kept so the zoom animation can start the right edge at its
            // pixel position under the old region.
            previousVisibleTimelineRegion = field
            // Re-arms the one-shot zoom animation for the new region.
            hasAnimatedZoomForVisibleRegion = false
            field = value
            updatePlayheads()
        }

    /**
     * Stays null until the first region assignment, so no zoom animation can run before then.
     */
    private var previousVisibleTimelineRegion: VisibleTimelineRegion? = null

    private var containerRegion: TimelineRegion? = null

    private var playheadTrackingEdge: PlayheadTrackingEdge = PlayheadTrackingEdge.ContainerEdge

    private var valueAnimator: ValueAnimator? = null

    /**
     * Set once an animation starts for the current region, so later updates in that region, such
     * as a relayout, place the edges directly.
     */
    private var hasAnimatedZoomForVisibleRegion = false

    init {
        inflate(context, R.layout.view_ghost_playhead_container, this)
    }

    private fun animateBackgroundView(
        initialRightPosition: Float,
        finalRightPosition: Float,
        leftPosition: Float
    ) {
        val rightEdgeAnimator =
            AnimatorFactory.createFloatAnimator(initialRightPosition, finalRightPosition)
        rightEdgeAnimator.addUpdateListener {
            val animatedValue = it.animatedValue as? Float
            when (animatedValue != null) {
                // Only the right edge is animated, and each value is truncated to whole pixels.
                true -> findViewById<View>(R.id.background_view).right = animatedValue.toInt()
                else -> zerror("Animated value was not the expected data type")
            }
        }
        rightEdgeAnimator.start()
        // Kept so updateBackgroundView can cancel it before recomputing the edges.
        this.valueAnimator = rightEdgeAnimator
        this.hasAnimatedZoomForVisibleRegion = true

        // Set the left edge to its final position and the right edge to the animation's start.
        findViewById<View>(R.id.background_view).left = leftPosition.toInt()
        findViewById<View>(R.id.background_view).right = initialRightPosition.toInt()
    }

    private fun clearContainerRegion() {
        containerRegion = null
        updatePlayheads()
    }

    private fun computeGhostRightPosition(containerRegion: TimelineRegion): Float? {
        // Without a previous region there is no start point, and returning null makes the caller
        // place the edges without animating.
        val prevVisibleTimelineRegion = previousVisibleTimelineRegion ?: return null

        return when (playheadTrackingEdge) {
            PlayheadTrackingEdge.NormalEdge ->
                if (normalPlayheadSeconds != visibleTimelineRegion.viewportAlignmentTime) {
                    prevVisibleTimelineRegion.getPixelPosition(normalPlayheadSeconds)
                } else null
            PlayheadTrackingEdge.ContainerEdge ->
                prevVisibleTimelineRegion.getPixelPosition(containerRegion.endTime)
        }
    }

    private fun computeEdgePositions(
        containerRegion: TimelineRegion,
        trackingEdge: PlayheadTrackingEdge
    ): Pair<Float, Float> {
        val leftEdge = visibleTimelineRegion.getPixelPosition(containerRegion.startTime)
        // NormalEdge ends the background at the normal playhead; ContainerEdge ends it at the
        // container's end.
        val rightEdgeSeconds = when (trackingEdge.isNormalPlayhead()) {
            true -> normalPlayheadSeconds
            else -> containerRegion.endTime
        }
        val rightEdge = visibleTimelineRegion.getPixelPosition(rightEdgeSeconds)
        return Pair(leftEdge, rightEdge)
    }

    /**
     * Pixel x within this view, computed as width times the relative position. For example, width
     * 800 and relative position 0.25 give 200.
     */
    private fun VisibleTimelineRegion.getPixelPosition(seconds: Float): Float {
        val relativePosition = TimelineCoordinates.toRelativePosition(
            seconds,
            this@getPixelPosition.duration,
            this@getPixelPosition.startTime
        )
        return this@GhostPlayheadContainerView.width * relativePosition
    }

    /**
     * Recalculates the ghost playhead range and position and the edges
     * of the background view.
     */
    private fun updatePlayheads() {
        val ghostView = findViewById<PlayheadView>(R.id.ghost_playhead_view)
        // The range is refreshed on every update because width changes on layout.
        ghostView.setPlayheadRange(
            leftBound = 0f,
            rightBound = width.toFloat()
        )
        // The ghost playhead is updated first, then the background; both read the same
        // containerRegion and visibleTimelineRegion.
        updateGhostPlayhead()
        updateBackgroundView()
    }

    private fun updateBackgroundView() {
        // Explicitly cancel animations so that the left/right edges can be normally recalculated
        if (valueAnimator != null && valueAnimator?.isRunning == true) {
            // A cancelled animation leaves hasAnimatedZoomForVisibleRegion set, so the code below
            // jumps straight to the final edges.
            valueAnimator?.cancel()
        }
        if (findViewById<View>(R.id.background_view).visibility != View.VISIBLE) {
            // Don't bother with any calculating all of the edge positions for the animator
            // if the view isn't going to get drawn
            return
        }
        // Copied to a local so the null check smart-casts the mutable property.
        val currentContainerRegion = containerRegion
        when (currentContainerRegion != null) {
            true -> {
                val (leftEdge, rightEdge) = computeEdgePositions(
                    currentContainerRegion,
                    playheadTrackingEdge
                )
                val animatedRightPosition =
                    computeGhostRightPosition(currentContainerRegion)
                // Animates only once per region assignment, only while zoomed in, and only when a
                // start point exists under the previous region.
                if (!hasAnimatedZoomForVisibleRegion && visibleTimelineRegion.isZoomedIn() &&
                    animatedRightPosition != null
                ) {
                    // A start point left of the left edge would put right before left, so the
                    // final edges are set directly and the case is reported via zerror.
                    if (animatedRightPosition >= leftEdge) {
                        animateBackgroundView(animatedRightPosition, rightEdge, leftEdge)
                    } else {
                        findViewById<View>(R.id.background_view).left = leftEdge.toInt()
                        findViewById<View>(R.id.background_view).right = rightEdge.toInt()
                        zerror("Animated right edge was less than the left edge position. View is invalid.")
                    }
                } else {
                    findViewById<View>(R.id.background_view).left = leftEdge.toInt()
                    findViewById<View>(R.id.background_view).right = rightEdge.toInt()
                }
            }
            else -> {
                // With no container, the background collapses to zero width at x 0.
                findViewById<View>(R.id.background_view).left = 0
                findViewById<View>(R.id.background_view).right = 0
            }
        }
    }

    /**
     * Recalculates and adjusts the ghost playhead position relative to the project.
     * The view element may be off-screen.
     */
    private fun updateGhostPlayhead() {
        val region = containerRegion
        if (region != null) {
            // coerceIn throws IllegalArgumentException if the container's startTime exceeds its
            // endTime.
            val ghostPlayheadPos = ghostPlayheadSeconds.coerceIn(region.startTime, region.endTime)
            val pixelPosition = visibleTimelineRegion.getPixelPosition(ghostPlayheadPos)

            val ghostView = findViewById<PlayheadView>(R.id.ghost_playhead_view)
            // Shifted by the view's playheadOffset rather than placed at the raw pixel x.
            ghostView.setPlayheadViewPosition(pixelPosition - ghostView.playheadOffset)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Use changed to determine if a re-layout has happened.
        if (changed) {
            updatePlayheads()
        }
    }

    fun setBackgroundViewVisible(visible: Boolean) {
        findViewById<View>(R.id.background_view).setVisible(visible)
    }

    fun setGhostPlayheadVisible(visible: Boolean) {
        findViewById<PlayheadView>(R.id.ghost_playhead_view).setVisible(visible)
    }

    /**
     * Sets the bounds of the background view and the possible
     * ghost playhead.
     *
     * @param containerRegion the bounds of the container represented
     * in the timeline's model.
     */
    fun setContainerRegion(
        containerRegion: TimelineRegion,
        playheadTrackingEdge: PlayheadTrackingEdge
    ) {
        // Both values are stored before updatePlayheads runs, because it reads them.
        this.containerRegion = containerRegion
        this.playheadTrackingEdge = playheadTrackingEdge

        updatePlayheads()
    }

    /**
     * Hides this view and its background view and clears the stored container region.
     */
    fun hideGhostPlayhead() {
        // Clear the stored container region.
        clearContainerRegion()

        setVisible(false)
        setBackgroundViewVisible(false)
    }

    sealed class PlayheadTrackingEdge {
        fun isNormalPlayhead(): Boolean {
            // Identity check against the singleton NormalEdge object.
            return this == NormalEdge
        }

        object NormalEdge : PlayheadTrackingEdge()
        object ContainerEdge : PlayheadTrackingEdge()
    }
}
