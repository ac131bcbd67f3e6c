package com.brirevik.spire.project.ui.edit

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.factory.EditViewModel

/** One row of the EDIT page's track list (item_track_list): the track's number and its clips; a tap selects it. */
class TrackListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val name = view.findViewById<TextView>(R.id.track_list_name)
    private val clips = view.findViewById<TextView>(R.id.track_list_clips)

    fun bind(row: EditViewModel.TrackRow, onTap: (Int) -> Unit) {
        val res = itemView.resources
        itemView.isSelected = row.selected
        name.text = res.getString(if (row.selected) R.string.edit_track_selected else R.string.edit_track, row.index + 1)
        clips.text = row.clips.joinToString("  ") { (start, end) -> res.getString(R.string.edit_clip, start, end) }
        itemView.setOnClickListener { onTap(row.index) }
    }
}
