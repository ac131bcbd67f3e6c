/*
 * Shows the EDIT page. The track list is fed from two sources: the rows come from
 * EditViewModel.tracks, and the track items with their waveforms come from TrackListController's
 * Rx stream turned into LiveData. The buttons call the view model. Its LiveData enables trim and
 * duplicate, labels trim with the trim region, and labels the master assistant button with its
 * bypass state. All observers use the view's lifecycle. The controller is disposed only when the
 * fragment itself is destroyed.
 */
package com.brirevik.spire.project.ui.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.toLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelFragment
import com.brirevik.spire.factory.EditViewModel
import java.lang.ref.WeakReference
import javax.inject.Inject

/** The EDIT page: the tracks with their clips and waveforms (TrackListAdapter; tap selects a track), trim, duplicate and the master assistant. */
class EditFragment : BaseViewModelFragment<EditViewModel>(), TrackListDelegate {

    /** Makes the rows' track items (with their waveforms) from the current project; SpireModule provides it. */
    @Inject lateinit var trackListController: TrackListController

    override val viewModelClassToken: Class<EditViewModel>
        get() = EditViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_edit, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter holds this fragment only through a WeakReference, so it keeps no strong
        // reference to it as delegate.
        val adapter = TrackListAdapter(viewLifecycleOwner).apply { setDelegate(WeakReference(this@EditFragment)) }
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
        // Rows and items are set on the adapter independently, each whenever its own source emits.
        viewModel.tracks.observe(viewLifecycleOwner, Observer { adapter.rows = it })
        trackListController.trackItems.flowable.toLiveData().observe(viewLifecycleOwner, Observer { adapter.setItems(it) })
        // Only trim and duplicate depend on editEnabled; the master assistant button is never
        // disabled here.
        viewModel.editEnabled.observe(viewLifecycleOwner, Observer { enabled ->
            trim.isEnabled = enabled
            duplicate.isEnabled = enabled
        })
        viewModel.trimRegion.observe(viewLifecycleOwner, Observer { region ->
            region.ifPresent { trim.text = getString(R.string.edit_trim, it.startTime, it.endTime) }
        })
        viewModel.masterAssistantBypassed.observe(viewLifecycleOwner, Observer { bypassed ->
            master.setText(if (bypassed) R.string.edit_master_assistant_bypassed else R.string.edit_master_assistant_engaged)
        })
    }

    /**
     * Selecting a track is passed to the view model by its index.
     */
    override fun onTrackSelected(index: Int) = viewModel.selectTrack(index)
    override fun onTrackNameChanged(name: String) {}
    override fun onTrackRemoved(index: Int) {}
    override fun onTrackRecordToggled(index: Int) {}
    override fun onTrackSoloChanged(index: Int, soloed: Boolean) {}

    override fun onDestroy() {
        // The controller is disposed in onDestroy rather than onDestroyView, so it outlives view
        // recreation while the fragment itself stays.
        trackListController.dispose()
        super.onDestroy()
    }
}
