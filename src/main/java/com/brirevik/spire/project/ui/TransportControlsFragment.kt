/*
 * Hosts the transport bar with five buttons: play/pause, record/stop, seek to zero, undo/redo and
 * editing mode. Each button's click goes to a handler that asks TransportViewModel for its current
 * state and calls the matching action. The view model's LiveData streams drive each button's
 * enabled, selected, clickable and alpha properties, and the record button's level meter and fill
 * style. All observers use viewLifecycleOwner, so they stop when the view is destroyed. Playback
 * errors open a dialog, and the recording-stopped dialog is kept in a field so onPause can dismiss
 * it.
 */
package com.brirevik.spire.project.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.ui.BaseViewModelFragment
import com.brirevik.spire.common.utils.AlertDialogs
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.playback.PlaybackResult
import com.brirevik.spire.factory.TransportViewModel
import com.brirevik.spire.project.ui.edit.RecordStopButton
import com.brirevik.spire.project.ui.input.CircularLevelMeterView

class TransportControlsFragment :
    BaseViewModelFragment<TransportViewModel>() {

    override val viewModelClassToken: Class<TransportViewModel>
        get() = TransportViewModel::class.java

    /**
     * Holds only the recording-stopped dialog; the generic error dialog is never stored, so
     * onPause does not dismiss it.
     */
    private var startRecordingFailedDialog: AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching to the container. If inflate yields null, the
        // fallback logs and returns the base class result.
        return inflater.inflate(R.layout.fragment_transport_controls, container, false)
                            ?: run {
                                zerror("Unable to inflate the transport controls fragment")
                                super.onCreateView(inflater, container, savedInstanceState)
                            }
    }

    override fun onPause() {
        super.onPause()
        // The ?. call does nothing if no recording-stopped dialog has been created yet.
        startRecordingFailedDialog?.dismiss()
    }

    /**
     * Built on each access because requireView() throws until the view exists. The accesses
     * come from the clickable and dimmed observers, which run only after onViewCreated.
     */
    private val transportButtons: ArrayList<View>
        get() = run {
            // The record button is a RecordStopButton, but it is collected as a plain View because
            // only isClickable and alpha are set through this list.
            arrayListOf(
                requireView().findViewById<Button>(ViewIds.transport_button_play_pause),
                requireView().findViewById<RecordStopButton>(ViewIds.transport_button_record),
                requireView().findViewById<Button>(ViewIds.transport_button_seek_to_zero),
                requireView().findViewById<Button>(ViewIds.transport_button_undo_redo),
                requireView().findViewById<Button>(ViewIds.transport_button_editing_mode)
            )
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup button listeners
        requireView().findViewById<Button>(ViewIds.transport_button_undo_redo).setOnClickListener {
            onUndoRedoClicked()
        }
        requireView().findViewById<Button>(ViewIds.transport_button_seek_to_zero).setOnClickListener {
            onSeekToZeroClicked()
        }
        requireView().findViewById<RecordStopButton>(ViewIds.transport_button_record).setOnClickListener {
            onRecordClicked()
        }
        requireView().findViewById<Button>(ViewIds.transport_button_play_pause).setOnClickListener {
            onPlayPauseClicked()
        }
        requireView().findViewById<Button>(ViewIds.transport_button_editing_mode).setOnClickListener {
            onEditingModeClicked()
        }

        // Setup view model listeners
        viewModel.recordEnabled().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RecordStopButton>(ViewIds.transport_button_record).isEnabled = it
        })
        viewModel.playPauseEnabled().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(ViewIds.transport_button_play_pause).isEnabled = it
        })
        viewModel.seekToZeroEnabled().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(ViewIds.transport_button_seek_to_zero).isEnabled = it
        })
        viewModel.playPauseSelected().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(ViewIds.transport_button_play_pause).isSelected = it
        } )
        viewModel.levelMeterData().observe(viewLifecycleOwner, Observer {
            // The level meter is a child of the record button, so it is found by searching inside
            // that button.
            requireView().findViewById<RecordStopButton>(ViewIds.transport_button_record).findViewById<CircularLevelMeterView>(ViewIds.transport_record_stop_level_meter).setLevelMeterData(it)
        })
        viewModel.fillStyle().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<RecordStopButton>(ViewIds.transport_button_record).fillStyle = it
        })
        viewModel.editingModeSelected().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(ViewIds.transport_button_editing_mode).isSelected = it
        })
        viewModel.undoRedoSelected().observe(viewLifecycleOwner, Observer {
            // The value is inverted: an emission of true leaves the button unselected, and false
            // selects it.
            requireView().findViewById<Button>(ViewIds.transport_button_undo_redo).isSelected = !it
        })
        viewModel.undoRedoEnabled().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(ViewIds.transport_button_undo_redo).isEnabled = it
        })
        viewModel.editingModeEnabled().observe(viewLifecycleOwner, Observer {
            requireView().findViewById<Button>(ViewIds.transport_button_editing_mode).isEnabled = it
        })

        // Clickability is separate from enabled state. Setting isClickable to false blocks taps
        // but keeps each button's enabled look, and the dimming observer below handles the visual
        // cue.
        viewModel.transportButtonsClickable()
            .observe(viewLifecycleOwner, Observer { clickable ->
                transportButtons.forEach { it.isClickable = clickable }
            })
        viewModel.transportButtonsDimmed()
            .observe(viewLifecycleOwner, Observer { dimmed ->
                val alpha = if (dimmed) 0.5f else 1.0f
                // Dimmed buttons get alpha 0.5 and all others get full opacity. The same value is
                // applied to all five buttons.
                transportButtons.forEach { it.alpha = alpha }
            })

        viewModel.playbackErrors().observe(viewLifecycleOwner, Observer {
            // Only the Busy failure type shows the recording-stopped dialog; every other failure
            // type shows the generic error dialog.
            if (it == PlaybackResult.FailureType.Busy) {
                showRecordingStoppedDialog()
            } else {
                showErrorDialog()
            }
        })
    }

    private fun showRecordingStoppedDialog() {
        // Context is null once the fragment is detached, so the method logs and shows nothing.
        val context = context ?: run {
            zerror("Context was null when trying to show low disk space dialog")
            return
        }

        startRecordingFailedDialog = AlertDialogs.createMessageDialog(
                context,
                R.string.recording_stopped_title,
                R.string.recording_stopped_message)
        startRecordingFailedDialog?.show()
    }

    private fun showErrorDialog() {
        val context = context ?: run {
            zerror("Context was null when trying to show error dialog")
            return
        }

        // An empty callback is passed, so nothing runs when the dialog invokes it.
        val errorDialog = AlertDialogs.createGenericErrorDialog(context) { }
        errorDialog.show()
    }

    private fun onUndoRedoClicked() {
        // Redo has priority: while a redo is available, a click redoes, and only otherwise does it
        // undo.
        if (viewModel.canRedo()) {
            viewModel.redo()
        } else {
            viewModel.undo()
        }
    }

    private fun onSeekToZeroClicked() {
        viewModel.seekToZero()
    }

    private fun onRecordClicked() {
        // The branch depends on the view model's recording state at the moment of the click, so
        // one button both starts and stops recording.
        if (viewModel.isRecording()) {
            viewModel.stopRecording()
        } else {
            viewModel.startRecording()
        }
    }

    private fun onPlayPauseClicked() {
        if (viewModel.isPlaying()) {
            viewModel.pause()
        } else {
            viewModel.play()
        }
    }

    private fun onEditingModeClicked() {
        // While undo/redo is blocked, clicks on the editing mode button are ignored and the mode
        // does not change.
        if (viewModel.undoRedoBlocked().value!!) {
            return
        }

        if (viewModel.isEditingMode()) {
            viewModel.exitEditingMode()
        } else {
            viewModel.enterEditingMode()
        }
    }
}
