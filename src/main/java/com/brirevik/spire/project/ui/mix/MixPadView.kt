/*
 * Draws up to eight track nodes on a pad and turns touches into a track selection or a node move.
 * Positions are fractions of the view with y counted upward, and the owner sets each track's
 * colour, opacity, enabled state and the selection through setters that redraw. A touch keeps its
 * down point in tapPoint until it becomes a drag of the selected node, and a release with the
 * point still kept goes through performClick.
 */
package com.brirevik.spire.project.ui.mix

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.brirevik.spire.project.ui.trackicons.TrackIcon

/**
 * The mix pad of MixFragment: one node per track, x = pan (0..1, left to right), y = gain on the fader
 * scale (0..1, bottom to top). Tapping a node selects its track; dragging the selected node, or tapping
 * elsewhere, moves it there (reported as (index, pan 0..1, depth 0..1)). A click without a touch point
 * (keyboard, accessibility) moves the selected node to the middle of the pad's left half.
 */
class MixPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    class TouchState { var isActive = false }

    val touchState = TouchState()
    /**
     * Each per-track array has eight slots indexed by track, and the setters use the index as
     * given, so it must be 0 to 7.
     */
    private val positions = Array(8) { PointF(0.5f, 0.75f) }
    private val colors = IntArray(8) { Color.GRAY }
    private val opacities = FloatArray(8) { 1f }
    private val enabled = BooleanArray(8)
    private val icons = arrayOfNulls<TrackIcon>(8)
    private var visibleNodes = 0
    private var selectedIndex = 0
    private var tapPoint: PointF? = null
    private var onNodeClicked: ((Int) -> Unit)? = null
    private var onNodeDragged: ((Int, Float, Float) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 20f * resources.displayMetrics.density

    init { isClickable = true }

    fun setOnNodeClicked(listener: (Int) -> Unit) { onNodeClicked = listener }
    fun setOnNodeDragged(listener: (Int, Float, Float) -> Unit) { onNodeDragged = listener }
    fun setVisibleNodes(count: Int) { visibleNodes = count.coerceIn(0, 8); invalidate() }
    fun setSelectedIndex(index: Int) { selectedIndex = index; invalidate() }
    fun setTrackEnabled(index: Int, value: Boolean) { enabled[index] = value; invalidate() }
    fun setNodePosition(index: Int, position: PointF) { positions[index].set(position); invalidate() }
    fun setTrackLane(index: Int, color: Int) { colors[index] = color; invalidate() }
    fun setTrackOpacity(index: Int, opacity: Float) { opacities[index] = opacity; invalidate() }
    fun setTrackIcon(index: Int, icon: TrackIcon?) { icons[index] = icon; invalidate() }

    /**
     * Returns the lowest-indexed visible node whose centre lies within 1.5 radii of the point,
     * with y flipped because positions count up from the bottom.
     */
    private fun nodeAt(x: Float, y: Float) = (0 until visibleNodes).firstOrNull {
        Math.hypot((positions[it].x * width - x).toDouble(), ((1 - positions[it].y) * height - y).toDouble()) < radius * 1.5
    }

    private fun moveSelected(x: Float, y: Float) {
        // Nothing moves when the selection is outside the visible nodes or before layout, which
        // also keeps the divisions below from dividing by zero.
        if (selectedIndex >= visibleNodes || width == 0 || height == 0) return
        val pct = (x / width).coerceIn(0f, 1f)
        // For example, on a 400 by 200 pad a point at (100, 50) gives pan 0.25 and depth 0.75, and
        // points off the pad clamp to its edge.
        val depth = (1 - y / height).coerceIn(0f, 1f)
        positions[selectedIndex].set(pct, depth)
        invalidate()
        onNodeDragged?.invoke(selectedIndex, pct, depth)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { touchState.isActive = true; tapPoint = PointF(event.x, event.y) }
            // A move drags only once the gesture is already a drag or began on the selected node;
            // a move that began elsewhere leaves tapPoint set, so the release counts as a tap at
            // the down point.
            MotionEvent.ACTION_MOVE -> if (tapPoint == null || nodeAt(tapPoint?.x ?: -1f, tapPoint?.y ?: -1f) == selectedIndex) {
                tapPoint = null
                moveSelected(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> { touchState.isActive = false; if (tapPoint != null) performClick() }
            MotionEvent.ACTION_CANCEL -> touchState.isActive = false
        }
        return true
    }

    override fun performClick(): Boolean {
        // Without a recorded touch point, the click targets a quarter of the width and half the
        // height.
        val point = tapPoint ?: PointF(width / 4f, height / 2f)
        tapPoint = null
        val node = nodeAt(point.x, point.y)
        // Tapping the already selected node moves it onto the tap point instead of selecting it
        // again.
        if (node != null && node != selectedIndex) onNodeClicked?.invoke(node) else moveSelected(point.x, point.y)
        return super.performClick()
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until visibleNodes) {
            paint.color = colors[i]
            paint.alpha = (255 * opacities[i]).toInt()
            paint.style = if (enabled[i] || i == selectedIndex) Paint.Style.FILL else Paint.Style.STROKE
            paint.strokeWidth = radius / 4
            canvas.drawCircle(positions[i].x * width, (1 - positions[i].y) * height, if (i == selectedIndex) radius * 1.3f else radius, paint)
        }
    }
}
