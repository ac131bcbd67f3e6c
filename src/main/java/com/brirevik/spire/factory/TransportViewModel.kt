/*
 * Turns the engine's reactive state (transport state, armed tracks, playhead, undo history,
 * editing mode and the command-running flag) into LiveData flags for the transport buttons, and
 * forwards button presses to audioEngineControl. Most flags merge their sources with
 * combineLatest, so a flag emits nothing until every source has produced a value;
 * distinctUntilChanged then passes on only real changes. Two pieces of state are shared: the
 * undone processor, which the undo, redo and record callbacks set and which undoRedoSelected and
 * canRedo read; and errors, which every failing engine callback posts to. Fragments reach the
 * flags through getter functions that hand out the single instance built at construction.
 */
package com.brirevik.spire.factory

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.toLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.audio.extensions.seekToZero
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.levelmeter.levelMeterDataStream
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.EnabledSource
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.playback.PlaybackResult
import com.brirevik.spire.playback.SealedState
import com.brirevik.spire.playback.UndoRedoEnabledFilter
import com.brirevik.spire.project.manager.EditingModeController
import com.brirevik.spire.project.manager.MultitrackEditor
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.TrackingViewModel
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.project.ui.edit.RecordStopButton
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.TransportState
import io.reactivex.Flowable
import io.reactivex.functions.Function3
import kotlinx.coroutines.launch
import java.util.Optional
import javax.inject.Inject

/**
 * The state of the transport buttons (TransportControlsFragment) from the engine's state
 * ([multitrackControls]: the device's or the phone's), and the transport commands to the engine
 * ([audioEngineControl]). Built by ContextServicesFactory, in its argument order.
 */
class TransportViewModel @Inject constructor(
    private val context: Context,
    private val multitrackControls: MultitrackControls,
    private val audioEngineControl: AudioEngineControl,
    private val currentProjectProvider: CurrentProjectProvider,
    private val trackingViewModel: TrackingViewModel,
    private val multitrackEditor: MultitrackEditor,
    private val transportCommandsRunning: EnabledSource,
    private val analyticsManager: AnalyticsManager,
    private val analyticsEventFactory: AnalyticsEventFactory,
    private val spireSubscriptionHandler: SpireSubscriptionHandler,
    private val editingModeController: EditingModeController,
    private val trackColorProvider: TrackColorProvider,
    private val debugSettings: DebugSettings
) : ViewModel() {

    /**
     * The one transport stream that both recording and playPauseSelected derive from.
     */
    private val transportState: Flowable<TransportState> = multitrackControls.transportState2.flowable
    private val projectLoaded: Flowable<Boolean> = currentProjectProvider.currentProject.flowable.map { it.isPresent }
    /**
     * Recording is decided by TransportController.RecordingStateFilter, while playPauseSelected
     * compares the state directly with PLAYING.
     */
    private val recording: Flowable<Boolean> = transportState.map(TransportController.RecordingStateFilter::test)
    private val editing: Flowable<Boolean> = editingModeController.editingModeEnabledState.flowable
    /**
     * While this source reports enabled, transportButtonsClickable turns false.
     */
    private val busy: Flowable<Boolean> = transportCommandsRunning.observeEnabled().flowable
    private val undoState: Flowable<SealedState> = multitrackControls.undoRedoState

    /**
     * Written with postValue, so engine callbacks on any thread can report a failure; it is
     * exposed read-only through playbackErrors.
     */
    private val errors = MutableLiveData<PlaybackResult.FailureType>()

    /** Recording needs a loaded project, an armed input, and no editing mode. */
    private val recordEnabled = Flowable.combineLatest(projectLoaded, multitrackControls.armedTracks.flowable, editing,
        Function3 { loaded: Boolean, armed: List<*>, inEditing: Boolean -> loaded && armed.isNotEmpty() && !inEditing })
        .distinctUntilChanged().toLiveData()

    /**
     * Example: project loaded, not recording, not editing gives true; starting a recording or
     * entering editing mode turns it false.
     */
    private val playPauseEnabled = Flowable.combineLatest(projectLoaded, recording, editing,
        Function3 { loaded: Boolean, rec: Boolean, inEditing: Boolean -> loaded && !rec && !inEditing })
        .distinctUntilChanged().toLiveData()

    /**
     * Enabled only when the playhead is past zero: at 0.0 there is nothing to rewind. The playhead
     * emits often, and distinctUntilChanged keeps only the flips of the result.
     */
    private val seekToZeroEnabled = Flowable.combineLatest(projectLoaded, recording, multitrackControls.playheadSeconds2.flowable,
        Function3 { loaded: Boolean, rec: Boolean, playhead: Float -> loaded && !rec && playhead > 0f })
        .distinctUntilChanged().toLiveData()

    /**
     * Only the PLAYING state shows as selected; every other transport state, recording included,
     * shows as unselected.
     */
    private val playPauseSelected = transportState.map { it == TransportState.PLAYING }.distinctUntilChanged().toLiveData()

    /** The record button's meter: the loudest input meter while inputs are armed. */
    private val levelMeterData: LiveData<LevelMeterData> =
        Flowable.combineLatest(
            Flowable.combineLatest(multitrackControls.inputItems.map { it.levelMeterDataStream() }) { readings ->
                readings.map { it as LevelMeterData }
            },
            multitrackControls.armedTracks.flowable,
            MaxLevelMeterCombiner()
        ).toLiveData()

    /** Record (circle), stop (square) while recording, or the count-in beat. */
    private val fillStyle = Flowable.combineLatest(recording.map { !it },
        multitrackControls.selectedTrackIndex.flowable.map { Optional.ofNullable<Number>(it.orElse(null)) },
        RecordStopButtonMapper()).distinctUntilChanged().toLiveData()

    /**
     * Unlike the other flags, this one has no distinctUntilChanged, so a repeated editing value
     * reaches observers again.
     */
    private val editingModeSelected = editing.toLiveData()

    /**
     * The one undo/redo button toggles: after an undo it redoes, after a redo or a new take it
     * undoes. True while the last history step was an undo.
     */
    private val undone = io.reactivex.processors.BehaviorProcessor.createDefault(false)

    /** Not selected (the button's redo look) while the last history step was an undo. */
    private val undoRedoSelected = undone.map { !it }.distinctUntilChanged().toLiveData()

    /** Undo/redo is blocked while recording, editing or while the engine loads the history. */
    private val undoRedoBlocked = Flowable.combineLatest(recording, editing, undoState,
        Function3 { rec: Boolean, inEditing: Boolean, state: SealedState -> rec || inEditing || state == SealedState.Loading })
        .distinctUntilChanged().toLiveData()

    /** Enabled while the device reports a history (undo_state) and nothing blocks it. */
    private val undoRedoEnabled = Flowable.combineLatest(projectLoaded, undoState.map(UndoRedoEnabledFilter),
        Flowable.combineLatest(recording, editing, io.reactivex.functions.BiFunction { rec: Boolean, inEditing: Boolean -> rec || inEditing }),
        Function3 { loaded: Boolean, history: Boolean, blocked: Boolean -> loaded && history && !blocked })
        .distinctUntilChanged().toLiveData()

    /**
     * Reads isPlaying rather than the transport state, so editing mode can be entered only from a
     * stopped, non-recording, loaded project.
     */
    private val editingModeEnabled = Flowable.combineLatest(projectLoaded, recording, multitrackControls.isPlaying.flowable,
        Function3 { loaded: Boolean, rec: Boolean, playing: Boolean -> loaded && !rec && !playing })
        .distinctUntilChanged().toLiveData()

    /**
     * Kept apart from dimming: a running command makes the buttons unclickable without changing
     * how they look.
     */
    private val transportButtonsClickable = busy.map { !it }.distinctUntilChanged().toLiveData()
    /**
     * Dims the buttons only when no project is loaded.
     */
    private val transportButtonsDimmed = projectLoaded.map { !it }.distinctUntilChanged().toLiveData()

    /**
     * Each getter returns the same LiveData built at construction, so all observers share one
     * upstream subscription.
     */
    fun recordEnabled(): LiveData<Boolean> = recordEnabled
    fun playPauseEnabled(): LiveData<Boolean> = playPauseEnabled
    fun seekToZeroEnabled(): LiveData<Boolean> = seekToZeroEnabled
    fun playPauseSelected(): LiveData<Boolean> = playPauseSelected
    fun levelMeterData(): LiveData<LevelMeterData> = levelMeterData
    fun fillStyle(): LiveData<RecordStopButton.FillStyle> = fillStyle
    fun editingModeSelected(): LiveData<Boolean> = editingModeSelected
    fun undoRedoSelected(): LiveData<Boolean> = undoRedoSelected
    fun undoRedoEnabled(): LiveData<Boolean> = undoRedoEnabled
    fun undoRedoBlocked(): LiveData<Boolean> = undoRedoBlocked
    fun editingModeEnabled(): LiveData<Boolean> = editingModeEnabled
    fun transportButtonsClickable(): LiveData<Boolean> = transportButtonsClickable
    fun transportButtonsDimmed(): LiveData<Boolean> = transportButtonsDimmed
    fun playbackErrors(): LiveData<PlaybackResult.FailureType> = errors

    /**
     * These read the current values synchronously, for click handlers that need an answer at once
     * rather than a stream.
     */
    fun isPlaying() = multitrackControls.isPlaying.value
    fun isRecording() = multitrackControls.isRecording.value
    fun isEditingMode() = editingModeController.editingModeEnabledState.value

    /** True when the last history step was an undo, so the button's next tap redoes it. */
    fun canRedo() = undone.value == true

    /**
     * The logger objects are handed to the engine call, which uses them for the command's outcome.
     */
    fun play() = audioEngineControl.play(PlayCommandLogger)
    fun pause() = audioEngineControl.pause(PauseCommandLogger)
    fun seekToZero() = audioEngineControl.seekToZero(SeekToZeroLogger)
    /**
     * On success undone becomes true, so undoRedoSelected turns false and canRedo returns true; on
     * failure undone is left as it was and Other is posted.
     */
    fun undo() = audioEngineControl.undo { if (it) undone.onNext(true) else errors.postValue(PlaybackResult.FailureType.Other) }
    /**
     * The mirror of undo: success sets undone back to false, so the button undoes again.
     */
    fun redo() = audioEngineControl.redo { if (it) undone.onNext(false) else errors.postValue(PlaybackResult.FailureType.Other) }

    /**
     * A successful take resets undone to false, so the next tap undoes this new take; a failure
     * posts its own type instead of Other.
     */
    fun startRecording() = audioEngineControl.record { result ->
        if (result is PlaybackResult.Failure) errors.postValue(result.type) else undone.onNext(false)
    }

    /** Stops the take; once it stopped, "Finished recording" (outcome Stopped) is sent, built while it still recorded. */
    fun stopRecording() {
        val finished = analyticsEventFactory.buildRecordingFinishedEvent(multitrackControls, currentProjectProvider.getCurrentOrEmptyProject(), false)
        // StopRecordingFailureHandler receives every outcome, success or not.
        audioEngineControl.stop { success ->
            StopRecordingFailureHandler(success)
            // The event is sent only on success and only when the factory returned one; a null
            // event is skipped.
            if (success) finished?.let(analyticsManager::trackEvent)
        }
    }

    fun enterEditingMode() {
        // Launched in viewModelScope, so the suspend call is cancelled if the ViewModel is cleared
        // first.
        viewModelScope.launch { audioEngineControl.enterSelectionMode() }
    }

    fun exitEditingMode() {
        // Leaving goes through exitEditingMode, while entering goes through enterSelectionMode.
        viewModelScope.launch { audioEngineControl.exitEditingMode() }
    }
}
