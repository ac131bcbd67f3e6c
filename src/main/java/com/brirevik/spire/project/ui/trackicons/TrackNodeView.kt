/*
 * A FrameLayout that inflates a track-node layout and shows either a track number or a tinted
 * icon, on a background shape whose stroke and gradient depend on selection. Two Appearance
 * bundles, normal and selected, are built from tintColor and rebuilt whenever tintColor changes;
 * updateAppearance picks one by isSelected and applies it. Setting trackIcon or tintColor, or
 * changing the selected state, re-runs updateAppearance, while trackNumber only updates the text.
 * Property initializers run before the init block, so both appearances exist before the layout is
 * inflated and first styled.
 */
package com.brirevik.spire.project.ui.trackicons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.setVisible
import com.brirevik.spire.common.extensions.tint
import com.brirevik.spire.common.utils.ColorHelper
import com.brirevik.spire.common.utils.zerror
import timber.log.Timber
import org.jetbrains.anko.dimen

/** View used to represent an individual track node. */
class TrackNodeView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    /**
     * hashCode and toString are written out so they use the array's contents, which a data class
     * would not do for an IntArray; backgroundColors holds the two gradient colors given to the
     * background shape.
     */
    private class Appearance(
            @ColorInt val textOrIconColor: Int,
            @ColorInt val borderColor: Int,
            @ColorInt val backgroundColors: IntArray
    ) {
        override operator fun equals(other: Any?): Boolean {
            return when {
                this === other -> true
                other !is Appearance -> false
                else -> {
                    textOrIconColor == other.textOrIconColor &&
                            borderColor == other.borderColor &&
                            backgroundColors == other.backgroundColors
                }
            }
        }

        /**
         * Combines the fields with the usual 31 multiplier, hashing the array by content.
         */
        override fun hashCode(): Int {
            var result = textOrIconColor.hashCode()
            result = 31 * result + borderColor.hashCode()
            result = 31 * result + backgroundColors.contentHashCode()
            return result
        }

        override fun toString(): String {
            return "Appearance(textOrIconColor=$textOrIconColor, borderColor=$borderColor, backgroundColors=${backgroundColors.contentToString()})"
        }
    }

    /** The track number/name corresponding to this node */
    var trackNumber: Int? = null
        set(value) {
            field = value
            findViewById<TextView>(ViewIds.track_node_track_number).text = "$value"
        }

    /**
     * A non-null icon makes updateAppearance hide the number text and show the icon instead.
     */
    var trackIcon: TrackIcon? = null
        set(value) {
            field = value
            updateAppearance()
        }

    /**
     * The overall tint color of this track node view. Used to color the selection border and dynamic
     * background used by the node based on whether or not it's selected.
     */
    var tintColor: Int = context.getColor(R.color.colorTeal)
        set(value) {
            // Both appearances capture tintColor when they are created, so they must be rebuilt
            // before restyling.
            field = value
            normalAppearance = createNormalAppearance()
            selectedAppearance = createSelectedAppearance()
            updateAppearance()
        }

    /**
     * Flag indicating whether or not this view represents a currently draggable node.
     */
    var isDragEnabled: Boolean = true

    override fun performClick(): Boolean {
        Timber.d("Node clicked")
        return super.performClick()
    }

    /** Sets the selected state of this track node view. */
    override fun setSelected(isSelected: Boolean) {
        // super runs first so isSelected already holds the new value when updateAppearance reads
        // it.
        super.setSelected(isSelected)
        updateAppearance()
    }

    // We need a normal style of appearance as well as a style that the node will use while it's
    // selected. Recreate them here so that they can be reused.
    private var normalAppearance: Appearance = createNormalAppearance()
    /**
     * Declared after tintColor, so its initializer reads an already initialized tint.
     */
    private var selectedAppearance: Appearance = createSelectedAppearance()

    init {
        inflate(context, R.layout.view_track_node, this)
        updateAppearance()
    }

    private fun createNormalAppearance(): Appearance {
        val appearanceColor = tintColor

        // In the normal view we only draw the track node with transparency
        val backgroundColor = context.getColor(R.color.colorMidnightAlpha90)
        val backgroundColors = intArrayOf(backgroundColor, backgroundColor)

        return Appearance(textOrIconColor = appearanceColor, borderColor = appearanceColor, backgroundColors = backgroundColors)
    }

    private fun createSelectedAppearance(): Appearance {
        val appearanceColor = context.getColor(R.color.colorWhite)
        // The light variant comes from ColorHelper.withBrightness with factor 1.3f, and the
        // gradient runs from it to the plain tint.
        val lightColor = ColorHelper.withBrightness(tintColor, 1.3f)
        val backgroundColors = intArrayOf(lightColor, tintColor)

        return Appearance(textOrIconColor = appearanceColor, borderColor = Color.TRANSPARENT, backgroundColors = backgroundColors)
    }

    private fun updateAppearance() {
        val layout = findViewById<ConstraintLayout>(ViewIds.track_node_layout)
        // mutate keeps the stroke and color changes below from altering other views that share
        // this drawable's state; if the background is not a GradientDrawable, the view is left
        // unstyled.
        val background = layout.background.mutate()
        if (background !is GradientDrawable) {
            zerror("Unable to find the mix node view's background shape")
            return
        }

        val appearance = when {
            isSelected -> selectedAppearance
            else -> normalAppearance
        }

        if (trackIcon == null) {
            findViewById<ImageView>(ViewIds.track_node_track_icon).setVisible(false)
            findViewById<TextView>(ViewIds.track_node_track_number).setTextColor(appearance.textOrIconColor)
            findViewById<TextView>(ViewIds.track_node_track_number).setVisible(true)

        } else {
            // A local copy lets the compiler smart-cast the mutable property to non-null.
            val trackIcon = trackIcon
            if (trackIcon == null) {
                zerror("Track icon was unexpectedly null in track selection view")
                return
            }

            val iconResId = trackIcon.iconRes
            // Every early return in this branch also skips the stroke and background update at the
            // end, leaving the previous styling in place.
            if (iconResId == null) {
                zerror("Track icon must have icon resource")
                return
            }

            // Mutating before tinting keeps the tint from reaching other uses of the same drawable
            // resource.
            var icon = context.getDrawable(iconResId)?.mutate()
            if (icon == null) {
                zerror("Track icon unexpectedly null in track selection view")
                return
            }
            icon.tint(appearance.textOrIconColor)
            findViewById<TextView>(ViewIds.track_node_track_number).setVisible(false)
            findViewById<ImageView>(ViewIds.track_node_track_icon).setImageDrawable(icon)

            val contentDescriptionResId = trackIcon.descriptionRes
            // When the icon has no description, the view keeps whatever description it had before.
            if (contentDescriptionResId != null) {
                findViewById<ImageView>(ViewIds.track_node_track_icon).contentDescription =
                        context.getString(contentDescriptionResId)
            }

            findViewById<ImageView>(ViewIds.track_node_track_icon).setVisible(true)
        }

        // The width comes from a dimension resource in pixels; the selected state's transparent
        // border keeps that width but draws nothing visible.
        background.setStroke(context.dimen(R.dimen.track_node_border_width), appearance.borderColor)
        // The normal appearance passes the same color twice, so its gradient renders as a flat
        // fill.
        background.colors =  appearance.backgroundColors
    }
}
