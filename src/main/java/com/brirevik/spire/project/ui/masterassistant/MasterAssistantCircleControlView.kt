/*
 * Draws a circular size control: a translucent outer circle and an inner circle filled with a
 * sweep gradient of track colors, whose radius the user changes by dragging a handle on its bottom
 * edge. Assigning `state` runs one of three transitions. Each transition animates the inner radius
 * over 200 ms and starts or stops an endless rotation that onDraw applies to the canvas while
 * analyzing. A normalized target in 0..1 maps between innerCircleMinRadius and the outer radius.
 * Every change to innerCircleRadius recomputes the fill and fade radii and paints and redraws.
 * Touch input acts only in the controllable state; external target updates are ignored while a
 * drag is in progress.
 */
package com.brirevik.spire.project.ui.masterassistant

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.drawCentered
import com.brirevik.spire.common.utils.ColorHelper
import com.brirevik.spire.common.utils.RangeUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.masterassistant.MasterAssistantCircleControlView.ViewState.ViewStateAnalyzing
import com.brirevik.spire.project.ui.masterassistant.MasterAssistantCircleControlView.ViewState.ViewStateControllable
import com.brirevik.spire.project.ui.masterassistant.MasterAssistantCircleControlView.ViewState.ViewStateOff
import kotlin.math.min
import kotlin.properties.Delegates
import org.jetbrains.anko.dimen

class MasterAssistantCircleControlView(context: Context, attributeSet: AttributeSet? = null) : View(context, attributeSet) {
    /**
     * The last requested size, in 0..1. It is stored even when the view is not controllable, so
     * entering the controllable state can restore it.
     */
    var targetInnerCircleRadiusNormalized: Float = 0f
        private set

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val outerCircleRadius = outerCircleRadius
        val cx = getCenterX()
        val cy = getCenterY()

        // These are exact comparisons. A drag clamps values into 0..1, so the ends are reached
        // exactly. Any value in between, such as 0.4, shows the two-way arrow.
        val adjustmentDirection = when (targetInnerCircleRadiusNormalized) {
            0f -> AdjustmentDirection.CAN_INCREASE
            1f -> AdjustmentDirection.CAN_DECREASE
            else -> AdjustmentDirection.CAN_INCRASE_AND_DECREASE
        }

        // While analyzing, the outer circle is left out and the rotating gradient ring extends out
        // to the outer radius instead.
        if (!isAnalyzing) {
            canvas.drawCircle(cx, cy, outerCircleRadius, outerCircleFillPaint)
            canvas.drawCircle(cx, cy, outerCircleRadius, outerCircleBorderPaint)
        }

        if (isAnalyzing) {
            // The canvas is not restored, so every later draw is rotated too. Because all circles
            // share the centre, only the gradients visibly turn. The angle falls back to 0 when no
            // animator exists yet.
            canvas.rotate(gradientRotationAnimation?.animatedValue as? Float ?: ZERO_ROTATION, cx, cy)
        }

        canvas.drawCircle(cx, cy, innerCircleFillRadius, innerCircleFillPaint)

        if (isAnalyzing) {
            // This covers the gradient inside innerCircleRadius. That leaves only the ring between
            // innerCircleRadius and innerCircleFillRadius showing the rotating colors.
            canvas.drawCircle(cx, cy, innerCircleRadius, analyzingCircleFillPaint)
        }

        if (state is ViewStateControllable) {
            // The red tint grows more opaque with the fill size: normalized 0 gives alpha 0.25 and
            // 1 gives 0.75. A new Paint is built on every frame.
            val filler = createRecordRedFillPaint(mapRadiusToNormalized(innerCircleFillRadius, outerCircleRadius))
            canvas.drawCircle(cx, cy, innerCircleFillRadius, filler)
        }

        // Drawn after the fill, so its transparent-to-midnight radial gradient darkens the fill
        // toward its edge.
        canvas.drawCircle(cx, cy, innerCircleFillFadeRadius, innerCircleFillFadePaint)

        canvas.drawCircle(cx, cy, innerCircleRadius, innerCircleBorderPaint)

        if (isControlEnabled) {
            // The handle centre sits on the bottom edge of the inner circle.
            drawHandle(cx, getHandleY(cy, innerCircleRadius), adjustmentDirection, canvas)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true for every event makes this view consume the whole gesture, even when
        // control is disabled.
        if (event == null) {
            return true
        }
        if (!isControlEnabled) {
            return true
        }
        val touchX = event.x
        val touchY = event.y

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val handleY = getHandleY(getCenterY(), innerCircleRadius)
                val handleTouchArea = getHandleTouchArea(getCenterX(), handleY)
                // A drag starts only if the press lands inside the square around the handle.
                // Presses elsewhere leave isDragging false, so later moves are ignored.
                if (handleTouchArea.contains(touchX, touchY)) {
                    isDragging = true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!isDragging) {
                    return true
                }
                // The finger's vertical distance below the centre becomes the new radius. A finger
                // above the centre gives a negative value, which the clamp on the next line turns
                // into 0.
                val handleY = touchY - getCenterY()
                setTargetInnerCircleNormalizedRadiusNoAnimation(mapRadiusToNormalized(handleY, outerCircleRadius).coerceIn(0f, 1f))
                onHandleDragged?.invoke()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        return true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The sweep shader is centred using width and height, so it is rebuilt for the new size
        // from the currently selected colors rather than the defaults.
        innerCircleFillPaint = createTrackSweepPaint(trackSweepColors)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The state may be set to analyzing before the view is attached. Detaching drops the
        // animator, so reattaching must create it again.
        if (isAnalyzing && gradientRotationAnimation == null) {
            gradientRotationAnimation = getGradientRotationAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops the update listener from invalidating a detached view.
        gradientRotationAnimation?.cancel()
        gradientRotationAnimation = null
        super.onDetachedFromWindow()
    }

    private fun drawHandle(cx: Float, cy: Float, adjustmentDirection: AdjustmentDirection, canvas: Canvas) {
        canvas.drawCircle(cx, cy, handleRadius, handleFillPaint)
        canvas.drawCircle(cx, cy, handleRadius, handleBorderPaint)

        when (adjustmentDirection) {
            // At the minimum size only growing is possible, and dragging downward grows the
            // circle, so a down arrow is shown. At the maximum an up arrow is shown.
            AdjustmentDirection.CAN_INCREASE -> downArrowDrawable.drawCentered(cx, cy, canvas)
            AdjustmentDirection.CAN_DECREASE -> upArrowDrawable.drawCentered(cx, cy, canvas)
            AdjustmentDirection.CAN_INCRASE_AND_DECREASE -> upDownArrowDrawable.drawCentered(cx, cy, canvas)
        }
    }

    private fun getHandleTouchArea(cx: Float, cy: Float): RectF {
        // The touch area is a square, not a circle. Example: handle radius 20 plus padding 12
        // gives a 64 by 64 box around the handle centre.
        val radiusWithPadding = handleRadius + handleTouchAreaPadding

        return RectF(
            cx - radiusWithPadding,
            cy - radiusWithPadding,
            cx + radiusWithPadding,
            cy + radiusWithPadding
        )
    }

    /**
     * Runs on every assignment, including each animation frame and each drag move. While
     * analyzing, the fill is sized from the outer radius rather than from the animated radius.
     */
    private var innerCircleRadius: Float by Delegates.observable(0f) { _, _, newValue ->
        innerCircleFillRadius = computeFillRadius(if (isAnalyzing) outerCircleRadius else newValue)

        // One pixel larger than the fill, so the fade circle drawn over it also covers the fill's
        // edge.
        innerCircleFillFadeRadius = innerCircleFillRadius + 1.0f
        innerCircleFillFadePaint = createInnerFadePaint(newValue, innerCircleFillFadeRadius)

        invalidate()
    }

    private fun getHandleY(cy: Float, innerCircleRadius: Float): Float {
        return cy + innerCircleRadius
    }

    fun getCenterX(): Float = width / 2f

    /**
     * Uses usableHeight, so the circles sit above a bottom margin that keeps room for the lower
     * half of the handle.
     */
    fun getCenterY(): Float = usableHeight / 2f

    private val usableHeight: Float
        get() = height - heightReservedForBottomOfHandle

    private val outerCircleRadius: Float
        get() = (min(usableHeight, width.toFloat()) / 2f) - outerCircleEdgePadding

    private fun computeFillRadius(radius: Float): Float {
        val innerOffRadius = innerCircleOffRadius
        val outerRadius = outerCircleRadius

        // When the view is smaller than the off radius, the source range would be inverted, so the
        // minimum overflow is used instead.
        val radiusOverflow = if (outerRadius < innerOffRadius) {
            analyzingCircleGradientRadiusOverflowMin.toFloat()
        } else {
            // The fill extends past the given radius by an overflow taken from the off..outer
            // radius range onto the min..max overflow range.
            RangeUtils.mapRange(
                radius,
                innerOffRadius,
                outerRadius,
                analyzingCircleGradientRadiusOverflowMin.toFloat(),
                analyzingCircleGradientRadiusOverflowMax.toFloat()
            )
        }

        return radius + radiusOverflow
    }

    private fun mapNormalizedToRadius(normalized: Float, outerCircleRadius: Float): Float {

        val innerMin = innerCircleMinRadius

        // When the view is too small, the minimum radius is returned instead of mapping onto an
        // inverted range.
        if (outerCircleRadius < innerMin) {
            return innerMin
        }

        return RangeUtils.mapRange(normalized, 0.0f, 1.0f, innerMin, outerCircleRadius)
    }

    /**
     * This is the inverse of mapNormalizedToRadius. It is not clamped, so a radius below the
     * minimum yields a negative value; callers clamp it.
     */
    private fun mapRadiusToNormalized(radius: Float, outerRadius: Float) =
        RangeUtils.mapRange(radius, innerCircleMinRadius, outerRadius, 0.0f, 1.0f)

    private val isAnalyzing: Boolean
        get() = (state is ViewStateAnalyzing)

    private val isControlEnabled: Boolean get() = (state is ViewStateControllable)

    /**
     * Set on a press inside the handle area. It is cleared on release, on cancel, and when
     * entering the off or analyzing state.
     */
    private var isDragging = false

    private val outerCircleEdgePadding = context.dimen(R.dimen.master_assistant_circle_control_outer_circle_padding).toFloat()

    private val outerCircleMarginBottom = context.dimen(R.dimen.master_assistant_circle_control_view_margin_bottom).toFloat()

    private val innerCircleMinRadius = context.dimen(R.dimen.master_assistant_circle_control_inner_circle_min_radius).toFloat()

    private val innerCircleOffRadius = context.dimen(R.dimen.master_assistant_circle_control_inner_circle_off_radius).toFloat()

    private val analyzingCircleRadiusOffset = context.dimen(R.dimen.master_assistant_analyzing_circle_radius_offset)

    private val analyzingCircleGradientRadiusOverflowMax =
        context.dimen(R.dimen.master_assistant_analyzing_circle_gradient_radius_overflow_max)

    private val analyzingCircleGradientRadiusOverflowMin =
        context.dimen(R.dimen.master_assistant_analyzing_circle_gradient_radius_overflow_min)

    private val handleRadius = context.dimen(R.dimen.master_assistant_circle_control_handle_radius).toFloat()

    private val handleTouchAreaPadding = context.dimen(R.dimen.master_assistant_circle_control_handle_touch_area_padding).toFloat()

    private val circleBorderWidth = context.dimen(R.dimen.master_assistant_circle_control_border_width).toFloat()

    private val heightReservedForBottomOfHandle = outerCircleMarginBottom

    private val upArrowDrawable = context.resources.getDrawable(R.drawable.ic_arrow_up, null)

    private val downArrowDrawable = context.resources.getDrawable(R.drawable.ic_arrow_down, null)

    private val upDownArrowDrawable = context.resources.getDrawable(R.drawable.ic_arrows, null)

    private val trackColors = context.resources.getIntArray(R.array.track_colors)

    /**
     * Remembered so that onSizeChanged can rebuild the shader with the selected colors.
     */
    private var trackSweepColors: IntArray = trackColors

    /**
     * Replacing the paint triggers a redraw. The initial paint is built during construction, when
     * width and height are still 0, and onSizeChanged replaces it.
     */
    private var innerCircleFillPaint by Delegates.observable(createTrackSweepPaint(trackColors)) { _, _, _ -> invalidate() }
    private var innerCircleFillRadius: Float = 0f
    private var innerCircleFillFadePaint = Paint()
    private var innerCircleFillFadeRadius: Float = 0f

    private val analyzingCircleFillPaint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.colorMidnight)
        }
    }

    private val outerCircleFillPaint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = ColorHelper.withAlpha(0.15f, context.getColor(R.color.colorCharcoal))
        }
    }

    private val outerCircleBorderPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = ColorHelper.withAlpha(0.5f, context.getColor(R.color.colorCharcoal))
            strokeWidth = circleBorderWidth
        }
    }

    private val innerCircleBorderPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = circleBorderWidth
        }
    }

    private val handleFillPaint by lazy {
        Paint().apply {
            style = Paint.Style.FILL
            color = context.getColor(R.color.colorMidnight)
        }
    }

    private val handleBorderPaint by lazy {
        Paint().apply {
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = circleBorderWidth
        }
    }

    private fun setInnerCircleRadiusAnimated(radius: Float) {
        // Cancelling the previous animation stops two animators from fighting. The new one starts
        // from the current, possibly mid-animation, radius.
        innerCircleRadiusAnimation?.cancel()

        val animation = ValueAnimator.ofFloat(innerCircleRadius, radius)

        animation.duration = 200L

        animation.addUpdateListener {
            // Each frame goes through the innerCircleRadius observer, which recomputes the fill
            // and redraws.
            innerCircleRadius = it.animatedValue as Float
        }

        animation.start()

        innerCircleRadiusAnimation = animation
    }

    /**
     * Used while dragging, so the radius follows the finger without animation.
     */
    private fun setTargetInnerCircleNormalizedRadiusNoAnimation(radius: Float) {
        targetInnerCircleRadiusNormalized = radius

        // When not controllable, only the target is stored and the drawn radius stays as it is.
        if (!isControlEnabled) {
            return
        }

        val radiusMapped = mapNormalizedToRadius(radius, outerCircleRadius)

        innerCircleRadius = radiusMapped
    }

    fun setTargetInnerCircleNormalizedRadius(radius: Float) {
        // While the finger holds the handle, external updates are dropped entirely. The target is
        // not stored either.
        if (isDragging) {
            return
        }

        targetInnerCircleRadiusNormalized = radius

        if (!isControlEnabled) {
            return
        }

        val radiusMapped = mapNormalizedToRadius(radius, outerCircleRadius)
        setInnerCircleRadiusAnimated(radiusMapped)
    }

    /**
     * The observer runs on every assignment, including re-setting the same state, so each
     * assignment restarts the radius animation.
     */
    var state: ViewState by Delegates.observable<ViewState>(ViewStateOff) { _, _, _ ->
        handleStateTransition()
    }

    private fun handleStateTransition() {
        when (state) {
            ViewStateOff -> {
                isDragging = false
                gradientRotationAnimation?.cancel()
                gradientRotationAnimation = null
                setInnerCircleRadiusAnimated(innerCircleOffRadius)
            }
            ViewStateControllable -> {
                // If a drag is in progress, the finger keeps control of the radius.
                if (!isDragging) {
                    val normalized = targetInnerCircleRadiusNormalized

                    val radius = mapNormalizedToRadius(normalized, outerCircleRadius)

                    setInnerCircleRadiusAnimated(radius)
                }
                gradientRotationAnimation?.cancel()
                gradientRotationAnimation = null
            }
            ViewStateAnalyzing -> {
                isDragging = false
                // An existing animator is reused, so repeated assignments do not stack rotations.
                gradientRotationAnimation = gradientRotationAnimation ?: getGradientRotationAnimation()

                val radius = getAnalyzingCircleRadius()

                setInnerCircleRadiusAnimated(radius)
            }
        }

        invalidate()
    }

    private var innerCircleRadiusAnimation: ValueAnimator? = null

    private var gradientRotationAnimation: ValueAnimator? = null

    private fun getAnalyzingCircleRadius(): Float {
        // Example: an outer radius of 170 with an offset of 20 gives 150.
        return outerCircleRadius - analyzingCircleRadiusOffset
    }

    private fun getGradientRotationAnimation(): ValueAnimator {
        // Makes one full turn every 2 s at a constant speed, forever. The listener only redraws;
        // onDraw reads animatedValue itself.
        val animator = ValueAnimator.ofFloat(0f, 360f)
        animator.duration = 2000L
        animator.repeatMode = ValueAnimator.RESTART
        animator.repeatCount = ValueAnimator.INFINITE
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener {
            this.invalidate()
        }
        animator.start()
        return animator
    }

    private fun createRecordRedFillPaint(amount: Float): Paint = Paint().apply {
        style = Paint.Style.FILL
        val alpha = RangeUtils.mapRange(amount, 0f, 1f, 0.25f, 0.75f)
        color = ColorHelper.withAlpha(alpha, context.getColor(R.color.colorRecordRed))
    }

    private fun createInnerFadePaint(innerCircleBorderRadius: Float, innerCircleFillRadius: Float): Paint {
        val fillColor = context.getColor(R.color.colorMidnight)
        val alphaColor = ColorHelper.withAlpha(0.0f, fillColor)
        // This places the transparent stop where the border lies. Example: a border radius of 120
        // and a fade radius of 133 give 1 − 13/133 ≈ 0.90, so the gradient is clear inside 120 and
        // fades to midnight at 133. The zero check avoids dividing by zero.
        val stopPosition = if (innerCircleFillRadius > 0.0f) {
            1.0f - ((innerCircleFillRadius - innerCircleBorderRadius) / innerCircleFillRadius)
        } else {
            0.0f
        }

        val shader = RadialGradient(
            getCenterX(),
            getCenterY(),
            innerCircleFillRadius,
            intArrayOf(alphaColor, fillColor),
            floatArrayOf(stopPosition, 1.0f),
            Shader.TileMode.REPEAT
        )

        return Paint().apply {
            this.shader = shader
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    private fun createTrackSweepPaint(gradientColors: IntArray): Paint {
        // The first color is repeated at the end so the sweep closes without a seam
        val trackColorsArrayWrappedForSweep = gradientColors + gradientColors[0]

        // With null positions the colors are spread evenly around the circle. Example: three
        // colors plus the wrapped one sit at 0, 1/3, 2/3 and 1.
        val shader = SweepGradient(
            getCenterX(),
            getCenterY(),
            trackColorsArrayWrappedForSweep,
            null
        )

        return Paint().apply {
            this.shader = shader
            style = Paint.Style.FILL
        }
    }

    /**
     * Paired with a lone track color so that the sweep still has two colors.
     */
    private val singleTrackGradientFillerColor = context.getColor(R.color.colorWhite)

    /**
     * Invoked on every move of an active drag, after the new radius has been applied.
     */
    var onHandleDragged: (() -> Unit)? = null

    fun setTrackColorIndices(trackColorIndices: List<Int>) {
        // If zerror returns, the return leaves the current colors unchanged.
        if (trackColorIndices.isEmpty()) {
            zerror("trackColorIndices can't be empty")
            return
        }

        val gradientColors = if (trackColorIndices.size > 1) {
            // Each index must lie within trackColors.
            trackColorIndices.map { trackColors[it] }.toIntArray()
        } else {
            // Example: [2] becomes [trackColors[2], white].
            intArrayOf(trackColors[trackColorIndices[0]], singleTrackGradientFillerColor)
        }

        trackSweepColors = gradientColors
        innerCircleFillPaint = createTrackSweepPaint(gradientColors)
    }

    sealed class ViewState {
        object ViewStateAnalyzing : ViewState()
        object ViewStateOff : ViewState()
        object ViewStateControllable : ViewState()
    }

    companion object {
        /**
         * The angle used when no rotation animator exists.
         */
        private const val ZERO_ROTATION = 0f
    }
}
