package com.brirevik.spire.project.ui.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelFragment
import com.brirevik.spire.factory.EditViewModel

/** The EDIT page: the tracks with their clips (tap selects a track), trim, duplicate and the master assistant. */
class EditFragment : BaseViewModelFragment<EditViewModel>() {

    override val viewModelClassToken: Class<EditViewModel>
        get() = EditViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = TrackRowAdapter()
        view.findViewById<RecyclerView>(R.id.edit_track_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val trim = view.findViewById<Button>(R.id.edit_trim_button)
        val duplicate = view.findViewById<Button>(R.id.edit_duplicate_button)
        val master = view.findViewById<Button>(R.id.edit_master_assistant_button)
        trim.setOnClickListener { viewModel.trim() }
        duplicate.setOnClickListener { viewModel.duplicate() }
        master.setOnClickListener { viewModel.toggleMasterAssistant() }
        viewModel.tracks.observe(viewLifecycleOwner, Observer { adapter.rows = it })
        viewModel.editEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            trim.isEnabled = enabled
            duplicate.isEnabled = enabled
            trim.text = getString(R.string.edit_trim, viewModel.trimRegion.startTime, viewModel.trimRegion.endTime)
        })
        viewModel.masterAssistantBypassed.observe(viewLifecycleOwner, Observer { bypassed ->
            master.setText(if (bypassed) R.string.edit_master_assistant_bypassed else R.string.edit_master_assistant_engaged)
        })
    }

    private inner class TrackRowAdapter : RecyclerView.Adapter<TrackListViewHolder>() {
        var rows: List<EditViewModel.TrackRow> = emptyList()
            set(value) { field = value; notifyDataSetChanged() }

        override fun getItemCount() = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TrackListViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_track_list, parent, false), viewLifecycleOwner)

        override fun onBindViewHolder(holder: TrackListViewHolder, position: Int) = holder.bind(rows[position], viewModel::selectTrack)
    }
}
