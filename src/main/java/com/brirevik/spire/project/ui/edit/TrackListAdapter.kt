/*
 * Feeds track items into a RecyclerView, diffing each new list against the previous one. A row's
 * identity is its waveform presenter instance, which also supplies the stable id, so a track keeps
 * its view while the presenter is reused. Each bind gets the item, the EDIT row at the same
 * position and a timeline length derived from all rows. A delegate must be set before holders are
 * created, because each holder receives it at creation.
 */
package com.brirevik.spire.project.ui.edit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.factory.EditViewModel
import java.lang.ref.WeakReference

class TrackListAdapter(
        private val lifecycleOwner: LifecycleOwner
) : RecyclerView.Adapter<TrackListViewHolder>() {

    init {
        // Ids come from getItemId, so views can be matched across the full refreshes that
        // assigning rows triggers.
        setHasStableIds(true)
    }

    private var items: List<TrackItem> = emptyList()
    private var delegate: WeakReference<TrackListDelegate>? = null

    /** The EDIT page's rows (names, clips) by track index; their last clip end sets the waveforms' timeline (at least 5 s). */
    var rows: List<EditViewModel.TrackRow> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }

    fun setItems(newItems: List<TrackItem>) {

        val oldItems = items

        val diffResult = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size

            override fun getNewListSize() = newItems.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

                // Reference equality of presenters keeps this check in step with getItemId, which
                // hashes the same presenter.
                return oldItems[oldItemPosition].waveformViewModel === newItems[newItemPosition].waveformViewModel
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldItems[oldItemPosition] == newItems[newItemPosition]
            }

        })

        // The list is swapped before dispatching, so any bind caused by the dispatched updates
        // reads the new items.
        this.items = newItems

        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemId(position: Int) = items[position].waveformViewModel.hashCode().toLong()

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: TrackListViewHolder, position: Int) {


        if (position >= items.size) {
            zerror("Track list index out of bounds")
            return
        }

        // Example: clips ending at 3.2 and 7.5 give 7.5. With no clips, maxOfOrNull yields null,
        // that becomes 0, and it is raised to 5. A position without a row binds null.
        holder.bind(items[position], rows.getOrNull(position), maxOf(5f, rows.flatMap { it.clips }.maxOfOrNull { it.second } ?: 0f))

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackListViewHolder {

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_track_list, parent, false)
        val viewHolder = TrackListViewHolder(view, lifecycleOwner)
        checkCondition(
                delegate != null,
                "You need to have set a delegate before creating the track list view holder."
        )
        // setDelegate only affects holders created after it is called, because existing holders
        // keep the reference passed here.
        viewHolder.setTrackActionDelegate(delegate)

        return viewHolder
    }

    override fun onViewRecycled(holder: TrackListViewHolder) {
        holder.reset()
    }

    fun setDelegate(delegate: WeakReference<TrackListDelegate>?) {
        this.delegate = delegate
    }

}
