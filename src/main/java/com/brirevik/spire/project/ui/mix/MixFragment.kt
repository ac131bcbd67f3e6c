/*
 * Binds a mixing screen, made of a pad view of draggable nodes, a track-selection list and stereo
 * and mute buttons, to the LiveData of a MixViewModel. User input from the pad, the list rows and
 * the buttons goes to view-model calls. The values those calls produce come back through
 * observers, which update the pad and the list adapter together so both show the same selection,
 * visibility and per-track styling. Every observer is tied to viewLifecycleOwner, and the
 * per-track observers are registered once for each index from 0 until trackCount.
 */
package com.brirevik.spire.project.ui.mix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.setAutoClearedAdapter
import com.brirevik.spire.common.extensions.setVisible
import com.brirevik.spire.common.ui.BaseViewModelFragment
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.factory.MixViewModel
import kotlinx.android.synthetic.main.fragment_mix.*

class MixFragment : BaseViewModelFragment<MixViewModel>() {
    // Kept as a field so the click wiring and every observer reach the same adapter instance that
    // the list displays.
    private val mixTrackSelectionAdapter = MixTrackSelectionAdapter()

    override val viewModelClassToken: Class<MixViewModel>
        get() = MixViewModel::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mix, container, false)
    }

    // The track list is set up before the observers, so the adapter is already attached to the
    // list when the observers start pushing track values into it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTrackList()
        setupPadCallbacks()
        setupButtonListeners()
        observeLiveData()
    }

    // Shared by pad node clicks and list row clicks. It scrolls the row into view, then asks the
    // view model to select the track. The highlight itself changes only when selectedIndex comes
    // back through its observer.
    private fun selectTrack(index: Int) {
        mix_track_selection_recycler_view.scrollToPosition(index)
        viewModel.selectTrack(index)
    }

    private fun observeLiveData() {
        viewModel.visibleNodes.observe(viewLifecycleOwner, Observer { numVisible ->
            if (numVisible == null) return@Observer
            // The same count limits both the nodes shown on the pad and the rows enabled in the
            // list, so the two views offer the same tracks.
            mix_pad_view.setVisibleNodes(numVisible)
            mixTrackSelectionAdapter.setEnabledCount(numVisible)
        })

        viewModel.selectedIndex.observe(viewLifecycleOwner, Observer { index ->
            if (index == null) return@Observer
            mix_pad_view.setSelectedIndex(index)
            mixTrackSelectionAdapter.setSelectedIndex(index)
        })

        viewModel.stereoized.observe(viewLifecycleOwner, Observer { stereoizeEnabled ->
            if (stereoizeEnabled == null) return@Observer
            mix_stereoize_button.isSelected = stereoizeEnabled
            mix_stereoize_button.text = if (stereoizeEnabled) getString(R.string.mix_stereo) else getString(R.string.mix_mono)
        })

        viewModel.muted.observe(viewLifecycleOwner, Observer { muteEnabled ->
            if (muteEnabled == null) return@Observer
            mix_mute_button.isSelected = muteEnabled
            mix_mute_button.text = if (muteEnabled) getString(R.string.mix_muted) else getString(R.string.mix_mute)
        })

        // This only enables or disables the two buttons. Whether they are shown at all is decided
        // separately by controlsEnabled.
        viewModel.buttonsEnabled.observe(viewLifecycleOwner, Observer { buttonsEnabled ->
            mix_stereoize_button.isEnabled = buttonsEnabled
            mix_mute_button.isEnabled = buttonsEnabled
        })

        observeControlsEnabled()
        observeBananaPeelVisibility()

        // Each track gets five observers, one for each parallel per-track LiveData list in the
        // view model. An index that a list lacks is logged and that aspect of the track is
        // skipped.
        for (track in 0 until viewModel.trackCount) {
            observeTrackLane(track)
            observeTrackOpacity(track)
            observeNodePosition(track)
            observeTrackColor(track)
            observeTrackIcon(track)
        }
    }

    private fun setupPadCallbacks() {
        mix_pad_view.setOnNodeClicked(::selectTrack)
        // The callback's first argument is ignored, and only the pan percentage and depth are
        // forwarded.
        mix_pad_view.setOnNodeDragged { _, pct, depth ->
            // The view model takes the depth first, then the pan percentage
            viewModel.dragNode(depth, pct)
        }
    }

    private fun setupButtonListeners() {
        mix_stereoize_button.setOnClickListener {
            viewModel.toggleStereoize()
        }
        mix_mute_button.setOnClickListener {
            viewModel.toggleMute()
        }
    }

    private fun setupTrackList() {
        val ctx = context
        // With no context the list gets neither a layout manager nor an adapter, so it stays empty
        // for the life of this view.
        if (ctx == null) {
            zerror("Need a valid context in order to initialize the track number list.")
            return
        } else {
            mix_track_selection_recycler_view.layoutManager = LinearLayoutManager(ctx)
            mix_track_selection_recycler_view.setAutoClearedAdapter(mixTrackSelectionAdapter, lifecycle)
            mixTrackSelectionAdapter.itemClickListener = ::selectTrack
            // With no item animator, the frequent per-track updates redraw rows in place instead
            // of playing RecyclerView's default change animation.
            mix_track_selection_recycler_view.itemAnimator = null
        }
    }

    private fun observeBananaPeelVisibility() {
        viewModel.bananaPeelVisible.observe(viewLifecycleOwner, Observer { isVisible ->
            mix_banana_peel_label.setVisible(isVisible)
        })
    }

    private fun observeControlsEnabled() {
        // This toggles visibility, not the enabled state, of the pad, the list and both buttons at
        // once.
        viewModel.controlsEnabled.observe(viewLifecycleOwner, Observer { controlsEnabled ->
            listOf<View>(
                mix_pad_view,
                mix_track_selection_recycler_view,
                mix_stereoize_button,
                mix_mute_button
            ).forEach { it.setVisible(controlsEnabled) }
        })
    }

    private fun observeTrackColor(track: Int) {
        // This observes trackEnabled, not a colour, and feeds each value into the pad's enabled
        // flag for this track.
        viewModel.trackEnabled.getOrNull(track)?.let { liveData ->
            liveData.observe(viewLifecycleOwner, Observer {
                if (it == null) return@Observer
                mix_pad_view.setTrackEnabled(track, it)
            })
        } ?: zerror("We should have a track color live data for track $track")
    }

    private fun observeNodePosition(track: Int) {
        viewModel.nodePositions.getOrNull(track)?.let { liveData ->
            liveData.observe(viewLifecycleOwner, Observer {
                if (it == null) return@Observer
                // While the user is touching the pad, incoming positions are dropped rather than
                // applied, so echoes from the model cannot jump the node being dragged. A dropped
                // value is not reapplied later; the pad only catches up when the next position
                // arrives.
                if (mix_pad_view.touchState.isActive) return@Observer
                mix_pad_view.setNodePosition(track, it)
            })
        } ?: zerror("We should have a node position live data for track $track")
    }

    private fun observeTrackLane(track: Int) {
        viewModel.trackLanes.getOrNull(track)?.let { liveData ->
            liveData.observe(viewLifecycleOwner, Observer {
                if (it == null) return@Observer
                mix_pad_view.setTrackLane(track, it)
                // The lane value also serves as the row colour in the selection list.
                mixTrackSelectionAdapter.setTrackColor(track, it)
            })
        } ?: zerror("We should have a track color live data for track $track")
    }

    private fun observeTrackIcon(track: Int) {
        viewModel.trackIcons.getOrNull(track)?.let { liveData ->
            liveData.observe(viewLifecycleOwner, Observer {
                // Unlike the other per-track observers, this passes the value through without a
                // null check.
                mix_pad_view.setTrackIcon(track, it)
                mixTrackSelectionAdapter.setTrackIcon(track, it)
            })
        } ?: zerror("We should have a track icon live data for track $track")
    }

    private fun observeTrackOpacity(track: Int) {
        viewModel.trackOpacities.getOrNull(track)?.let { liveData ->
            liveData.observe(viewLifecycleOwner, Observer {
                if (it == null) return@Observer
                mix_pad_view.setTrackOpacity(track, it)
                // Opacity is applied to both the pad node and the list row, so a faded track looks
                // the same in each.
                mixTrackSelectionAdapter.setTrackOpacity(track, it)
            })
        } ?: zerror("We should have a track opacity live data for track $track")
    }
}
