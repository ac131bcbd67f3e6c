package com.brirevik.spire.project.ui.edit

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.factory.EditViewModel
import java.lang.ref.WeakReference

/**
 * One row of the EDIT page's track list (item_track_list): the track's number and its clips; a tap selects it.
 * TrackListAdapter binds [TrackItem]s (observed for [lifecycleOwner]; taps go to the delegate), EditFragment binds rows.
 */
class TrackListViewHolder(view: View, private val lifecycleOwner: LifecycleOwner) : RecyclerView.ViewHolder(view) {
    private val name = view.findViewById<TextView>(R.id.track_list_name)
    private val clips = view.findViewById<TextView>(R.id.track_list_clips)
    private var delegate: WeakReference<TrackListDelegate>? = null
    private var item: TrackItem? = null

    fun setTrackActionDelegate(delegate: WeakReference<TrackListDelegate>?) {
        this.delegate = delegate
    }

    fun bind(item: TrackItem) {
        reset()
        this.item = item
        showName(item.trackIndex, item.selectedState.value == true)
        item.selectedState.observe(lifecycleOwner, Observer { showName(item.trackIndex, it == true) })
        itemView.setOnClickListener { delegate?.get()?.onTrackSelected(item.trackIndex) }
    }

    fun bind(row: EditViewModel.TrackRow, onTap: (Int) -> Unit) {
        val res = itemView.resources
        showName(row.index, row.selected)
        clips.text = row.clips.joinToString("  ") { (start, end) -> res.getString(R.string.edit_clip, start, end) }
        itemView.setOnClickListener { onTap(row.index) }
    }

    /** Stops observing the bound item (the holder is about to show another track). */
    fun reset() {
        item?.selectedState?.removeObservers(lifecycleOwner)
        item = null
    }

    private fun showName(index: Int, selected: Boolean) {
        itemView.isSelected = selected
        name.text = itemView.resources.getString(if (selected) R.string.edit_track_selected else R.string.edit_track, index + 1)
    }
}
