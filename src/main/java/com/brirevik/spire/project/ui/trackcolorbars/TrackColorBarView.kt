/*
 * Draws a rounded border box and, for each enabled track, a horizontal bar whose colored segments
 * mark that track's timeline regions, with a faint full-length bar behind armed tracks. Times
 * become x positions through TimelineCoordinates and the TimelineModel, scaled to the width inside
 * the border and padding, then clamped to an optional visible time window. Sizes and border colors
 * are read from styled attributes once, at construction. Setting the model, the visibility flag,
 * the bar states or the window invalidates the view, so onDraw repaints with the new state.
 */
package com.brirevik.spire.project.ui.trackcolorbars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.brirevik.spire.R

import com.brirevik.spire.common.utils.ColorHelper
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.playhead.TimelineModel
import com.brirevik.spire.project.ui.trackcolorbars.TrackColorBarsProvider.TrackColorBarState
import com.brirevik.spire.project.utils.TimelineCoordinates
import kotlin.properties.Delegates
import org.jetbrains.anko.dimen
import timber.log.Timber

class TrackColorBarView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Both bounds stay null until setVisibleWindow is called, and clamping applies only once both
     * bounds and a timeline model are set.
     */
    private var visibleWindowStartTime: Float? = null
    private var visibleWindowEndTime: Float? = null

    /**
     * Drawn in list order, fill first and then stroke, so the outline lies on top of the fill.
     */
    private val staticPaints: List<Paint>
    /**
     * Shared by every bar; its color is overwritten before each rectangle is drawn.
     */
    private val barPaint = Paint(0)

    private var colorBarHeight = 0f
    private var colorBarVerticalMargin = 0f
    private val borderPaint: Paint
    private val borderFillPaint: Paint

    /**
     * The observable delegates invalidate on every assignment, even when the new value equals the
     * old one.
     */
    var timelineModel: TimelineModel? by Delegates.observable(null) { _, _, _ -> invalidate() }
    var shouldShowColorBars: Boolean by Delegates.observable(true) { _, _, _ -> invalidate() }
    var trackColorBarStates: List<TrackColorBarState> by Delegates.observable(emptyList()) { _, _, _ -> invalidate() }

    init {
        borderFillPaint = Paint(0).apply {
            color = context.getColor(android.R.color.transparent)
            style = Paint.Style.FILL
        }
        borderPaint = Paint(0).apply {
            strokeWidth = 0f
            color = context.getColor(android.R.color.transparent)
            style = Paint.Style.STROKE
        }
        staticPaints = listOf(borderFillPaint, borderPaint)
        loadAttributes(context, attrs)
    }

    private fun loadAttributes(context: Context, attrs: AttributeSet?) {
        val theme = context.theme
        val array = theme.obtainStyledAttributes(attrs, R.styleable.TrackColorBarView, 0, 0)
        try {
            // The indices follow the order of R.styleable.TrackColorBarView. Missing
            // attributes leave zero sizes and transparent colors.
            colorBarHeight = array.getDimension(3, 0f)
            colorBarVerticalMargin = array.getDimension(4, 0f)
            borderPaint.strokeWidth = array.getDimension(2, 0f)
            borderPaint.color = array.getColor(0, array.resources.getColor(android.R.color.transparent, theme))
            borderFillPaint.color = array.getColor(1, array.resources.getColor(android.R.color.transparent, theme))
        } catch (re: RuntimeException) {
            // On failure the error is reported and the fields keep whatever values were set before
            // the exception; the finally block still recycles the array.
            zerror("Failed to set attributes from AttributeSet")
        } finally {
            array.recycle()
        }
    }

    // Keeps a horizontal pixel position inside the currently visible time window, if one is set
    private fun clampToVisibleWindow(pixelPosition: Float): Float {
        val currentTimeline = timelineModel
        if (currentTimeline != null && visibleWindowStartTime != null && visibleWindowEndTime != null) {
            // The bounds are fractions of the whole view width, not of the padded content width.
            // For example, a start time at 0.25 of the timeline in a 400 px view gives a minimum
            // of 100 px.
            val minAllowedPixelPosition = TimelineCoordinates.toPositionInTimeline(visibleWindowStartTime!!, currentTimeline) * width
            val maxAllowedPixelPosition = TimelineCoordinates.toPositionInTimeline(visibleWindowEndTime!!, currentTimeline) * width
            return pixelPosition.coerceIn(minAllowedPixelPosition, maxAllowedPixelPosition)
        }
        return pixelPosition
    }

    private fun timeToPixelX(time: Float, model: TimelineModel, barsContentWidth: Float, borderWidth: Float): Float {
        // Clamping to 0..1 pins times outside the timeline to the bar edges. With a width of 400,
        // a border of 2 and padding of 10 per side, the content width is 376, so 0.5 maps to 188 +
        // 2 + 10 = 200.
        val normalizedPosition = TimelineCoordinates.toPositionInTimeline(time, model).coerceIn(0f, 1f)
        val xInBarsContentArea = normalizedPosition * barsContentWidth
        return clampToVisibleWindow(xInBarsContentArea + borderWidth + paddingLeft)
    }

    fun setVisibleWindow(startTime: Float, endTime: Float) {
        // An equal start and end is accepted. An inverted window is reported and ignored, so the
        // previous window stays in effect.
        if (startTime <= endTime) {
            visibleWindowStartTime = startTime
            visibleWindowEndTime = endTime
            invalidate()
        } else zerror("Visible window start time must not be greater than end time")
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Bar positions depend on width, so a redraw is needed only when the bounds change.
        if (changed) {
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!shouldShowColorBars) {
            return
        }

        val cornerRadius = context.dimen(R.dimen.track_color_bar_background_corner_radius).toFloat()
        val borderWidth = borderPaint.strokeWidth
        // A stroke is centered on the rectangle edge, so insetting by half its width keeps the
        // whole stroke inside the view.
        val halfBorderWidth = borderWidth / 2f

        for (paint in staticPaints) {
            canvas.drawRoundRect(
                    clampToVisibleWindow(halfBorderWidth + paddingLeft), halfBorderWidth,
                    clampToVisibleWindow(width - halfBorderWidth - paddingRight), height - halfBorderWidth,
                    cornerRadius, cornerRadius,
                    paint)
        }

        val trackCount = trackColorBarStates.size
        // For example, 3 tracks with a height of 8 and a margin of 4 give 24 + 8 = 32, so a 48 px
        // view starts the bars at 8.
        val colorBarsWithMarginsHeight = trackCount * colorBarHeight + (trackCount - 1) * colorBarVerticalMargin
        val colorBarContainerTop = (height - colorBarsWithMarginsHeight) / 2f
        val barsContentWidth = width - (2 * borderWidth) - paddingLeft - paddingRight

        // The border is drawn even without a model; only the bars need one.
        val model = timelineModel ?: run {
            Timber.w("Not drawing track color bars because timeline model was not set")
            return
        }

        trackColorBarStates.forEachIndexed { trackIndex, bar ->
            if (!bar.isEnabled) {
                return@forEachIndexed
            }
            val barYOffset = trackIndex * (colorBarHeight + colorBarVerticalMargin)
            val barTop = colorBarContainerTop + barYOffset
            val barBottom = barTop + colorBarHeight

            // This 30% alpha backdrop spans the whole project duration and is drawn first, so the
            // opaque regions paint over it.
            if (bar.isArmed) {
                barPaint.color = ColorHelper.withAlpha(0.3f, bar.trackColor)
                val rectLeft = timeToPixelX(0f, model, barsContentWidth, borderWidth)
                val rectRight = timeToPixelX(model.projectDuration, model, barsContentWidth, borderWidth)
                canvas.drawRect(rectLeft, barTop, rectRight, barBottom, barPaint)
            }

            barPaint.color = bar.trackColor

            bar.trackTimelineRegions.forEach {
                val regionStartX = timeToPixelX(it.startTime, model, barsContentWidth, borderWidth)
                val regionEndX = timeToPixelX(it.endTime, model, barsContentWidth, borderWidth)
                canvas.drawRect(regionStartX, barTop, regionEndX, barBottom, barPaint)
            }
        }
    }
}
