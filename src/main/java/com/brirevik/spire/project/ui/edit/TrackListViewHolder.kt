package com.brirevik.spire.project.ui.edit

import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.PathShape
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.factory.EditViewModel
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.project.ui.waveform.WaveformPathBuilder
import com.brirevik.spire.project.ui.waveform.WaveformScale
import com.brirevik.spire.waveform.edit.downsampleBy
import java.lang.ref.WeakReference

/**
 * One row of the EDIT page's track list (item_track_list): the track's number and its clips; a tap selects it.
 * TrackListAdapter binds [TrackItem]s (observed for [lifecycleOwner]; taps go to the delegate) with EditFragment's rows, and their waveforms.
 */
class TrackListViewHolder(view: View, private val lifecycleOwner: LifecycleOwner) : RecyclerView.ViewHolder(view) {
    private val name = view.findViewById<TextView>(R.id.track_list_name)
    private val clips = view.findViewById<TextView>(R.id.track_list_clips)
    private val waveform = view.findViewById<View>(R.id.track_list_waveform)
    private var delegate: WeakReference<TrackListDelegate>? = null
    private var item: TrackItem? = null

    fun setTrackActionDelegate(delegate: WeakReference<TrackListDelegate>?) {
        this.delegate = delegate
    }

    /** [row]: the EDIT page's row of this index (name, selection, clips; null for a track still to record); [seconds]: the timeline's length. */
    fun bind(item: TrackItem, row: EditViewModel.TrackRow? = null, seconds: Float = 5f) {
        reset()
        this.item = item
        showName(item.trackIndex, item.selectedState.value == true)
        if (row == null) item.selectedState.observe(lifecycleOwner, Observer { showName(item.trackIndex, it == true) }) else showName(row.index, row.selected)
        clips.text = row?.clips?.joinToString("  ") { (start, end) -> itemView.resources.getString(R.string.edit_clip, start, end) }
        itemView.setOnClickListener { delegate?.get()?.onTrackSelected(item.trackIndex) }
        showWaveform(item, seconds)
    }

    /** Draws the presenter's current waveform as WaveformPresenter builds and scales it, [seconds] across the view, in the track's colour. */
    private fun showWaveform(item: TrackItem, seconds: Float) = waveform.post {
        val size = Size(waveform.width, waveform.height)
        val samples = mutableListOf<WaveformSample>().also { item.waveformViewModel.waveformHistoryPair.currentWaveformList.downsampleBy(WaveformScale.downsampleFactorFor(seconds), it) }
        val path = WaveformPathBuilder.buildPath(samples).waveformPath.apply { transform(WaveformPathBuilder.createScaleMatrix(size, seconds)) }
        waveform.background = ShapeDrawable(PathShape(path, size.width.toFloat(), size.height.toFloat())).apply {
            paint.color = itemView.resources.getIntArray(R.array.track_colors).getOrElse(item.trackColor) { Color.GRAY } }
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
