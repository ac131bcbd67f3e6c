package com.brirevik.spire.connection.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.animateTint
import com.brirevik.spire.common.extensions.startAlphaPulse
import com.brirevik.spire.common.extensions.startTintPulse
import com.brirevik.spire.common.utils.zerror
import timber.log.Timber

/**
 * Shows the device image. viewType picks which image views are visible, and viewStyle tints them
 * and may start pulse animations on them.
 */
class SpireDeviceView(context: Context, attributeSet: AttributeSet? = null): ConstraintLayout(context, attributeSet) {

    private val animators: MutableList<ValueAnimator> = mutableListOf()

    private val allImageViewResIds = listOf(
            R.id.device_front, R.id.device_power, R.id.device_physical_verification)

    /**
     * The primary view is always shown. The overlay view is shown alongside it only when one is
     * set, which here is only for PhysicalVerification.
     */
    sealed class ViewType(val primaryViewRes: Int, val overlayViewRes: Int? = null) {

        object Front: ViewType(R.id.device_front)

        object Power: ViewType(R.id.device_power)

        object PhysicalVerification: ViewType(R.id.device_front, R.id.device_physical_verification)

        val viewResIds: List<Int?> = listOf(primaryViewRes, overlayViewRes)

        companion object {
            /**
             * fromIndex maps by position: 0 Front, 1 Power, 2 PhysicalVerification. Reordering
             * this list changes which attribute value selects which type.
             */
            private val allTypes: List<ViewType> = listOf(Front, Power, PhysicalVerification)

            fun fromIndex(index: Int): ViewType? {
                return allTypes.getOrNull(index)
            }
        }
    }

    /**
     * The style is not reapplied when the type changes. Newly shown views keep whatever tint their
     * drawable already has.
     */
    var viewType: ViewType = ViewType.Front
        set(value) {
            Timber.d("ViewType changing from $field to $value")
            // Hide all image view ids not relevant to the provided view type collection.
            allImageViewResIds.filterNot { it in value.viewResIds }.forEach {
                findViewById<View>(it).apply {
                    if (this == null) {
                        zerror("No view found for id res $it")
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            // Show the primary image view relevant to the specified view type collection.
            findViewById<View>(value.primaryViewRes).apply {
                if (this == null) {
                    zerror("No view found for id res ${value.primaryViewRes}")
                    // Returns before field is assigned, so viewType keeps its old value.
                    return
                }
                visibility = View.VISIBLE
            }
            // Show the secondary image view relevant to the specified view type collection, if any.
            value.overlayViewRes?.let {
                findViewById<View>(it).apply {
                    if (this == null) {
                        zerror("No view found for id res $it")
                    } else {
                        visibility = View.VISIBLE
                    }
                }
            }
            field = value
        }

    sealed class ViewStyle(val primaryColorRes: Int, val secondaryColorRes: Int = primaryColorRes) {

        object Plain: ViewStyle(R.color.colorWhite)

        object AlphaPulsating: ViewStyle(R.color.colorWhite, R.color.colorTeal)

        data class TintPulsatingPrimary(val primaryPulsateEndColorRes: Int = R.color.colorStone):
                ViewStyle(R.color.colorLightGray)

        object Teal: ViewStyle(R.color.colorTeal)

        object Record: ViewStyle(R.color.colorRecordRed)

        companion object {
            /**
             * Positions are 0 Plain, 1 AlphaPulsating, 2 TintPulsatingPrimary, 3 Teal, 4 Record.
             */
            private val allStyles = listOf(Plain, AlphaPulsating, TintPulsatingPrimary(), Teal, Record)

            fun fromIndex(index: Int): ViewStyle? {
                return allStyles.getOrNull(index)
            }
        }
    }

    var viewStyle: ViewStyle = ViewStyle.Plain
        set(value) {
            // TintPulsatingPrimary is a data class, so a new instance with the same end color
            // counts as equal. In that case a running pulse is left alone, not restarted.
            if (value == field) {
                Timber.d("ViewStyle is already $value, ignoring")
                return
            }

            Timber.d("ViewStyle changing from $field to $value")

            // Stops earlier pulses so they don't fight the new fade or pulse over the same
            // drawables.
            cancelAnimators()

            // The fade starts from the old style's base colors, not from the current tint. A pulse
            // stopped mid-cycle jumps back to its base color before fading.
            val primaryColor = context.getColor(field.primaryColorRes)
            val secondaryColor = context.getColor(field.secondaryColorRes)

            val newPrimaryColor = context.getColor(value.primaryColorRes)

            // Animate fade between primary color values.
            Timber.d("Current primary image view id = ${viewType.primaryViewRes}")
            // A tint pulse drives the primary tint itself, so its start color is set without a fade.
            animateColorChange(viewType.primaryViewRes,
                    if (value is ViewStyle.TintPulsatingPrimary) newPrimaryColor else primaryColor,
                    newPrimaryColor)

            // Animate fade between secondary color values, if any.
            Timber.d("Current overlay image view id = ${viewType.overlayViewRes}")
            viewType.overlayViewRes?.let {
                animateColorChange(it,
                        secondaryColor, context.getColor(value.secondaryColorRes))
            }

            // Check for pulsating animations.
            when (value) {
                is ViewStyle.AlphaPulsating -> viewType.overlayViewRes?.let {
                    // Alpha pulsing needs an overlay view. With Front or Power only an error is
                    // logged, and the colors still change.
                    pulsateAlpha(it)
                } ?: zerror("Cannot alpha pulsate - no overlay image view id specified")
                is ViewStyle.TintPulsatingPrimary -> {
                    // The pulse runs from the new primary color to the end color, so it starts
                    // from the tint that was just set.
                    val primaryPulsateEndColor = context.getColor(value.primaryPulsateEndColorRes)

                    startTintPulsate(viewType.primaryViewRes, newPrimaryColor,
                            primaryPulsateEndColor)
                }
                else -> {}
            }

            // Set the view style.
            field = value
        }

    init {
        Timber.d("init - inflating view - instance = $this")

        // Inflation must come first because both setters look up child views by id.
        View.inflate(context, R.layout.view_spire_device, this)

        // Set the view type and style, if available, via view attrs.
        context.theme.obtainStyledAttributes(attributeSet, R.styleable.SpireDeviceView, 0, 0).run {
            try {
                // Index 1 is the type and index 0 the style. The type is applied first so the
                // style animates the right views. A missing attribute gives -1, getOrNull returns
                // null, and the default stays.
                ViewType.fromIndex(getInt(1, -1))?.let { viewType = it }
                ViewStyle.fromIndex(getInt(0, -1))?.let {
                    viewStyle = it
                }
            } catch (e: RuntimeException) {
                // Anything set before the failure is kept.
                zerror("Failed to set attributes from attribute set")
            } finally {
                // In finally so the TypedArray is recycled even when applying a value throws.
                recycle()
            }
        }
    }

    /**
     * Starts an alpha pulsation animation on the image view.
     *
     * @param imageViewId id of the source image view
     */
    private fun pulsateAlpha(imageViewId: Int) {
        findViewById<ImageView>(imageViewId).apply {
            if (this == null) {
                zerror("No view found for id res $imageViewId")
                return
            }
            Timber.d("Alpha pulsating image view id res $imageViewId")
            val animator = startAlphaPulse()
            // Kept so cancelAnimators can stop it on the next style change or on detach.
            animators.add(animator)
        }
    }

    /**
     * Cancel any latest stored animators.
     */
    private fun cancelAnimators() {
        Timber.d("Canceling animators")
        animators.forEach { it.cancel() }
        // Cleared so cancelled animators are not held or cancelled again.
        animators.clear()
    }

    /**
     * Animate image view tint color change from one color to another. Sets the tint directly if
     * source color = target color.
     *
     * @param imageViewId id of the source image view
     * @param sourceColor source color
     * @param targetColor target color
     */
    private fun animateColorChange(imageViewId: Int, sourceColor: Int, targetColor: Int) {
        findViewById<ImageView>(imageViewId).apply {
            if (this == null) {
                zerror("No view found for id res $imageViewId")
                return
            }
            if (sourceColor == targetColor) {
                Timber.d("Setting color on id res $imageViewId to $targetColor - not animating")
                drawable.setTint(targetColor)
                return
            }
            Timber.d("Animating color change on id res $imageViewId from $sourceColor to " +
                    "$targetColor")
            drawable.animateTint(sourceColor, targetColor, 300L)
        }
    }

    /**
     * Starts a tint pulsation animation on the image view, from one color to another.
     *
     * @param imageViewId id of the source image view
     * @param startColor color to start the animation on
     * @param endColor color to end the animation on
     */
    private fun startTintPulsate(imageViewId: Int, startColor: Int, endColor: Int) {
        findViewById<ImageView>(imageViewId).apply {
            if (this == null) {
                zerror("No view found for id res $imageViewId")
                return
            }
            Timber.d("Tint pulsating image view id res $imageViewId " +
                    "from $startColor to $endColor")
            val animator = drawable.startTintPulse(startColor, endColor, 750L)
            animators.add(animator)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops pulses once the view leaves the window.
        cancelAnimators()
    }
}
