package com.brirevik.spire.factory

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.toLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.R
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.audio.engine.soundcheck.SoundcheckSuspendActions
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.project.manager.MultitrackEditor
import com.brirevik.spire.project.manager.ProjectNotesController
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.ProjectNotesState
import com.brirevik.spire.project.model.TrackingViewModel
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.model.isProjectNotesFieldFocused
import com.brirevik.spire.project.nativewrapper.TrackColorProvider
import com.brirevik.spire.project.ui.playhead.TimelineModel
import com.brirevik.spire.project.ui.trackcolorbars.TrackColorBarsViewModel
import com.brirevik.spire.project.utils.TimelineZoomViewModel
import com.brirevik.spire.remote.MicInput
import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.processors.BehaviorProcessor
import kotlinx.coroutines.launch
import javax.inject.Inject

/**
 * The RECORD page (RecordFragment): the project notes (loaded from and saved to the project, on the
 * device), the input to record from and its arming onto a track, input monitoring, and the minimap
 * (track color bars, seek control). Built by ContextViewModelFactory, in its argument order.
 */
class RecordViewModel @Inject constructor(
    private val context: Context,
    private val trackingViewModel: TrackingViewModel,
    private val projectNotesController: ProjectNotesController,
    private val currentProjectProvider: CurrentProjectProvider,
    private val soundcheckSuspendActions: SoundcheckSuspendActions,
    private val audioEngineControl: AudioEngineControl,
    private val multitrackControls: MultitrackControls,
    private val analyticsManager: AnalyticsManager,
    private val debugSettings: DebugSettings,
    private val trackColorProvider: TrackColorProvider,
    private val multitrackEditor: MultitrackEditor,
    private val timelineZoomViewModel: TimelineZoomViewModel
) : ViewModel() {

    private val trackColors = context.resources.getIntArray(R.array.track_colors)
    private val project = currentProjectProvider.getCurrentOrEmptyProject()
    private val projectLoaded: Flowable<Boolean> = currentProjectProvider.currentProject.flowable.map { it.isPresent }
    private val recording: Flowable<Boolean> = multitrackControls.transportState2.flowable.map { it == TransportState.RECORDING }
    private val armed: Flowable<List<ArmedTrack>> = multitrackControls.armedTracks.flowable

    // ---- notes

    private val notesText = BehaviorProcessor.createDefault("")

    /** The shadow under the notes shows once there are notes to scroll under the input controls. */
    val notesShadowVisible: LiveData<Boolean> = notesText.map { it.isNotBlank() }.distinctUntilChanged().toLiveData()

    /** Follows the project's notes focus (TrackingViewModel), which other panels also set. */
    val notesFocused: LiveData<Boolean> = trackingViewModel.notesFocusState.flowable
        .map { it.isProjectNotesFieldFocused }.distinctUntilChanged().toLiveData()

    /** Fires once the project the notes belong to is gone (unloaded): its notes are no longer edited. */
    val notesLoadedSignal: LiveData<Unit> = currentProjectProvider.currentProject.flowable
        .filter { !it.isPresent || it.get().id != project.id }.take(1).map { Unit }.toLiveData()

    /** The notes' background: a gradient of the armed tracks' colors (the first two palette colors when none is armed). */
    val notesGradientColors: LiveData<IntArray> = armed.map { tracks ->
        val colors = tracks.map { trackColors.getOrNull(colorIndex(it.trackIndex)) ?: trackColors[0] }
        when (colors.size) {
            0 -> intArrayOf(trackColors[0], trackColors.getOrElse(1) { trackColors[0] })
            1 -> intArrayOf(colors[0], colors[0])
            else -> colors.toIntArray()
        }
    }.distinctUntilChanged { a, b -> a.contentEquals(b) }.toLiveData()

    suspend fun getNotes(): String? = projectNotesController.getSavedNotesForCurrentProject()?.also {
        notesText.onNext(it)
        projectNotesController.setUnsavedNotes(it)
    }

    fun updateNotes(notes: String) {
        if (notes == notesText.value) return
        notesText.onNext(notes)
        projectNotesController.setUnsavedNotes(notes)
        notesChanged = true
    }

    private var notesChanged = false

    /** Leaving the notes saves them to the project (on the device) when they changed. */
    fun onNotesFocusChanged(hasFocus: Boolean) {
        setNotesFocused(hasFocus)
        if (!hasFocus && notesChanged) {
            notesChanged = false
            viewModelScope.launch { projectNotesController.saveCurrentProjectNotes() }
        }
    }

    fun setNotesFocused(focused: Boolean) {
        if (trackingViewModel.notesFocusState.value.isProjectNotesFieldFocused == focused) return
        trackingViewModel.notesFocusState.setValue(ProjectNotesState.NotesFocusState(focused, focused))
    }

    // ---- inputs: which input records onto which track

    /** The input channel the input button shows: the armed one, else the one last chosen. */
    private val chosenInput = BehaviorProcessor.createDefault(multitrackControls.armedTracks.value.firstOrNull()?.inputChannel ?: 0)
    private val selectedInput: Flowable<Int> = Flowable.combineLatest(chosenInput, armed,
        BiFunction { chosen: Int, tracks: List<ArmedTrack> -> tracks.firstOrNull()?.inputChannel ?: chosen })

    val inputSelection: LiveData<Pair<MicInput, Boolean>> = Flowable.combineLatest(selectedInput, projectLoaded, recording,
        Function3 { input: Int, loaded: Boolean, rec: Boolean -> micInput(input) to (loaded && !rec) })
        .distinctUntilChanged().toLiveData()

    /** The armed track's color on the input button; null (white) while nothing is armed. */
    val inputTrackColorIndex: LiveData<Int?> = androidx.lifecycle.MediatorLiveData<Int?>().apply {
        addSource(armed.map { tracks -> java.util.Optional.ofNullable(tracks.firstOrNull()?.let { colorIndex(it.trackIndex) }) }
            .distinctUntilChanged().toLiveData()) { value = it.orElse(null) }
    }

    val buttonsEnabled: LiveData<Boolean> = Flowable.combineLatest(projectLoaded, recording,
        BiFunction { loaded: Boolean, rec: Boolean -> loaded && !rec }).distinctUntilChanged().toLiveData()

    /** The input bar and the minimap give way while the project is in an editing mode. */
    val inputDisabled: LiveData<Boolean> = multitrackControls.isInputEnabled.flowable.distinctUntilChanged().toLiveData()

    /** Monitoring of the selected input (the device's input_monitoring). */
    val inputMonitoring: LiveData<Boolean> = Flowable.combineLatest(selectedInput, multitrackControls.trackArmStates,
        BiFunction { input: Int, monitoring: List<Boolean> -> monitoring.getOrElse(input) { false } })
        .distinctUntilChanged().toLiveData()

    /** Monitoring can be switched for an armed input. */
    val inputMonitoringEnabled: LiveData<Boolean> = Flowable.combineLatest(projectLoaded, armed,
        BiFunction { loaded: Boolean, tracks: List<ArmedTrack> -> loaded && tracks.isNotEmpty() })
        .distinctUntilChanged().toLiveData()

    /**
     * The input button: with nothing armed, arms the shown input onto a new track (after the
     * project's tracks); with an input armed, switches the armed track to the next input.
     */
    fun onInputPressed() {
        if (multitrackControls.isRecording.value) return
        val armedTracks = multitrackControls.armedTracks.value
        val inputs = multitrackControls.availableInputs.blockingFirst(emptyList()).indices.toList().ifEmpty { listOf(0) }
        if (armedTracks.isEmpty()) {
            val input = chosenInput.value ?: 0
            audioEngineControl.armInputs(mapOf(input to project.trackCount.value))
            analyticsManager.trackEvent(AnalyticsEvent("Input armed", listOf("Input" to micInput(input).value)))
        } else {
            val current = armedTracks.first()
            val next = inputs[(inputs.indexOf(current.inputChannel) + 1) % inputs.size]
            chosenInput.onNext(next)
            audioEngineControl.armInputs(mapOf(next to current.trackIndex))
        }
    }

    fun onMonitoringPressed() {
        val input = multitrackControls.armedTracks.value.firstOrNull()?.inputChannel ?: return
        val on = multitrackControls.trackArmStates.blockingFirst(emptyList()).getOrElse(input) { false }
        audioEngineControl.setMonitoringInput(input, !on)
    }

    /** Input gain of the armed (or shown) input, in dB as the device takes it. */
    fun setInputGain(gainDb: Float) {
        audioEngineControl.setInputGain(multitrackControls.armedTracks.value.firstOrNull()?.inputChannel ?: (chosenInput.value ?: 0), gainDb)
    }

    // ---- soundcheck and effects (their panels join with the soundcheck and effects fragments)

    /** The input to soundcheck (the armed one, else the one shown), each time the Soundcheck button is pressed. */
    val soundcheckRequested = com.brirevik.spire.common.broadcast.ExposedLiveEvent<Int>()

    fun onSoundcheckPressed() {
        analyticsManager.trackEvent(AnalyticsEvent("Soundcheck pressed", emptyList()))
        soundcheckRequested.dispatch(multitrackControls.armedTracks.value.firstOrNull()?.inputChannel ?: (chosenInput.value ?: 0))
    }

    val isEffectsEnabled: Boolean get() = debugSettings.isCreativeControlEnabled

    val effectsOpen = MutableLiveData(false)
    val selectedChainIndex = MutableLiveData(0)

    fun onEffectsPressed() {
        if (isEffectsEnabled) effectsOpen.value = true
    }

    fun onEffectsClosed() {
        effectsOpen.value = false
    }

    // ---- minimap

    val trackColorBars = TrackColorBarsViewModel(context, project.visualizationModel, multitrackControls.armedTracks)

    val minimapVisible: LiveData<Boolean> = Flowable.combineLatest(project.durationSeconds.flowable, multitrackControls.isInputEnabled.flowable,
        BiFunction { duration: Float, editing: Boolean -> duration > 0f && !editing }).distinctUntilChanged().toLiveData()

    val timelineModel: LiveData<TimelineModel> = trackColorBars.playhead.flowable.toLiveData()

    val playheadSeconds: LiveData<Float> = multitrackControls.playheadSeconds2.flowable.toLiveData()

    val resetSeekSignal: LiveData<Boolean> = project.playheadResetSignal.map { true }.toLiveData()

    val seekEnabled: LiveData<Boolean> = buttonsEnabled

    fun seekToSeconds(seconds: Float) = audioEngineControl.seek(seconds)

    private fun colorIndex(trackIndex: Int): Int =
        project.visualizationModel.value.trackColorIndices.getOrNull(trackIndex)
            ?: trackColorProvider.getTrackColorIndexForUnrecordedTrack(trackColors, trackIndex)

    private fun micInput(channel: Int): MicInput = when (channel) {
        1 -> MicInput.LINE_ONE
        2 -> MicInput.LINE_TWO
        else -> MicInput.BUILT_IN_MIC
    }
}
