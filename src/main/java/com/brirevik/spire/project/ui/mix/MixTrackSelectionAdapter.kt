/*
 * Drives a fixed row of eight track buttons for the mix screen, each shown either as its one-based
 * number or as a track icon. The adapter keeps per-track color, opacity and icon arrays plus the
 * selected index and the enabled count. Each setter updates that state and asks the RecyclerView
 * to rebind only the affected positions. onBindViewHolder pushes the state into a TrackViewHolder,
 * which restyles its title text or icon image and forwards clicks on enabled items to
 * itemClickListener with the track index.
 */
package com.brirevik.spire.project.ui.mix

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.extensions.setVisible
import com.brirevik.spire.common.extensions.tint
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.trackicons.TrackIcon

import kotlin.math.min

import org.jetbrains.anko.dimen

/**
 * Track selector recycler adapter for the Mix UI
 */
class MixTrackSelectionAdapter : RecyclerView.Adapter<MixTrackSelectionAdapter.TrackViewHolder>() {

    /**
     * Receives the zero-based position of a clicked item, and is only invoked while that item's
     * holder is enabled.
     */
    var itemClickListener : ((Int) -> Unit)? = null

    /**
     * These arrays are sized from getItemCount, so each holds eight entries; colors start at 0 and
     * opacities start fully opaque at 1f until a setter changes them.
     */
    private val trackColors = IntArray(itemCount)
    private val trackOpacities = MutableList(itemCount) { 1f }
    private val trackIcons = arrayOfNulls<TrackIcon>(itemCount)
    private var selectedIndex : Int = 0
    /**
     * Positions below this count are shown and clickable; for example, a count of 3 enables
     * positions 0, 1 and 2.
     */
    private var enabledCount : Int = 0

    /**
     * View holder for track index items
     */
    inner class TrackViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Reassigned on every bind, so the click listener reports the position this recycled
         * holder currently shows.
         */
        var trackIndex : Int = 0

        init {
            itemView.setOnClickListener {
                if (isEnabled) {
                    itemClickListener?.invoke(trackIndex)
                }
            }
        }

        private var enabled = true

        private var selected = false

        private var tintColor : Int? = null

        private var icon : TrackIcon? = null

        /**
         * Selection overrides the tint with white. If the item is unselected and no tint has been
         * given, nothing is recolored. The color goes to the title text when there is no icon, and
         * to the icon drawable otherwise.
         */
        private fun updateColors() {
            val color = if (selected) {
                itemView.context.getColor(R.color.colorWhite)
            } else {
                tintColor
            }

            val c = color
            if (c != null) {
                if (icon == null) {
                    itemView.findViewById<TextView>(ViewIds.title_text_view).setTextColor(c)
                } else {
                    itemView.findViewById<ImageView>(ViewIds.mix_track_icon).drawable?.tint(c)
                }
            }
        }

        private fun updateIcon() {
            val icon = icon
            if (icon == null) {
                itemView.findViewById<ImageView>(ViewIds.mix_track_icon).apply {
                    setVisible(false)

                    this.setImageDrawable(null)
                }
                itemView.findViewById<TextView>(ViewIds.title_text_view).setVisible(true)
            } else {
                val iconRes = icon.iconRes
                if (iconRes == null) {
                    zerror("Track icon must have an icon resource")
                } else {
                    // mutate gives this view its own drawable state, so tinting it later does not
                    // change other drawables loaded from the same resource.
                    val drawable = itemView.context.getDrawable(iconRes)?.mutate()
                    if (drawable == null) {
                        zerror("Track icon drawable unexpectedly null in mix track recycler")
                    } else {
                        itemView.findViewById<TextView>(ViewIds.title_text_view).setVisible(false)

                        itemView.findViewById<ImageView>(ViewIds.mix_track_icon).run {
                            this.setImageDrawable(drawable)
                            icon.descriptionRes?.let { iconDescription -> this.contentDescription = itemView.context.getString(iconDescription) }
                            setVisible(true)
                        }
                    }
                }
            }
        }

        /**
         * Disabling both hides the item and turns off its view state, and the click listener also
         * checks this flag before reporting.
         */
        var isEnabled : Boolean
            get() = enabled
            set(value) {
                enabled = value
                itemView.setVisible(value)
                itemView.isEnabled = value
            }

        fun setSelected(newValue : Boolean) {
            selected = newValue
            if (icon == null) {
                itemView.findViewById<TextView>(ViewIds.title_text_view).setTextAppearance(if (newValue) { R.style.Spire_MixTrackSelectionSelected } else { R.style.Spire_MixTrackSelectionNormal })
            } else {
                // An icon has no text appearance to change, so its selected state is shown through
                // padding instead.
                val padding = itemView.context.dimen(if (newValue) { R.dimen.mix_track_selection_icon_padding_selected } else { R.dimen.mix_track_selection_icon_padding_unselected })
                itemView.findViewById<ImageView>(ViewIds.mix_track_icon).setPadding(padding, padding, padding, padding)
            }
            updateColors()
        }

        fun setTintColor(newValue: Int?) {
            tintColor = newValue
            updateColors()
        }

        fun setTitle(title : String) {
            itemView.findViewById<TextView>(ViewIds.title_text_view).text = title
        }

        fun setIcon(icon: TrackIcon?) {
            this.icon = icon
            // The icon must be set before colors are applied, because updateColors tints whatever
            // drawable the ImageView currently holds. The selection style then follows the new
            // form: padding for an icon, the text appearance for a title.
            updateIcon()
            setSelected(selected)
        }
    }

    override fun getItemCount(): Int {
        return 8
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mix_track_selection, parent, false)
        return TrackViewHolder(view)
    }

    /**
     * Holders are recycled across positions, so each bind rewrites every property. The tint and
     * icon are applied only when both the opacity and the color lookups succeed.
     */
    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        holder.trackIndex = position
        holder.setTitle((position + 1).toString())
        holder.isEnabled = position < enabledCount
        holder.setSelected(position == selectedIndex)
        val opacity = trackOpacities.getOrNull(position)
        if (opacity == null) {
            zerror("We should have an opacity for track at $position")
        } else {
            holder.itemView.alpha = opacity
            val color = trackColors.getOrNull(position)
            if (color != null) {
                holder.setTintColor(color)
                holder.setIcon(trackIcons[position])
            } else {
                zerror("Should have a color for track at $position")
            }
        }
    }

    fun setTrackOpacity(index: Int, opacity : Float) {
        if (index >= trackOpacities.size) {
            zerror("Can't set opacity for track $index because it doesn't exist")
        } else {
            trackOpacities[index] = opacity
            notifyItemChanged(index)
        }
    }

    fun setSelectedIndex(index: Int) {
        val oldIndex = selectedIndex
        selectedIndex = index
        // The old position is rebound as well so that it drops its selected style. If the index is
        // unchanged, the same item is simply rebound twice.
        notifyItemChanged(oldIndex)
        notifyItemChanged(index)
    }

    fun setTrackColor(index: Int, color: Int) {
        if (index >= trackColors.size) {
            zerror("Can't set color for track $index because it doesn't exist")
        } else {
            trackColors[index] = color
            notifyItemChanged(index)
        }
    }

    fun setTrackIcon(index: Int, icon: TrackIcon?) {
        trackIcons[index] = icon
        notifyItemChanged(index)
    }

    fun setEnabledCount(count: Int) {
        // Rebinding starts at the smaller of the old and new counts, which covers every item whose
        // enabled state may flip. For example, going from 5 to 2 gives minVal 2, and positions 2
        // through 7 are rebound.
        val minVal = min(enabledCount, count)
        enabledCount = count
        notifyItemRangeChanged(minVal, itemCount - minVal)
    }
}
