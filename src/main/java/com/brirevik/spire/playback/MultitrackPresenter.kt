/*
 * Builds a PlaybackController from the playhead animator, the inherited transport state and the
 * current project, and re-exposes its values through this class's overrides. Most other overrides
 * are read-only views of BehaviorValue or BehaviorProcessor fields that start from default values.
 * Subscriptions to the engine's multitrack controller turn each playhead update into a seek on the
 * delegate. They also copy each transport state into the inherited mutable state. The frame loop
 * over the level meters starts last, once every field has been assigned.
 */
package com.brirevik.spire.playback

import android.content.Context
import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import com.brirevik.spire.common.utils.FrameRenderLoop
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.control.LevelMeterFactory
import com.brirevik.spire.levelmeter.LevelMeter
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.remote.data.AvailableInputInfo
import com.brirevik.spire.remote.data.ChainInfo
import com.brirevik.spire.remote.data.InputInstrument
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import java.util.Optional

/**
 * @param spireWireAudioEngine The Spirewire layer.
 * @property inputItems A collection of input level meters.
 */
class MultitrackPresenter(
        playheadAutoAdvancer: PlayheadAnimator,
        projectModelProvider: CurrentProjectProvider,
        spireWireAudioEngine: SpireWireAudioEngine,
        context: Context
) :
        TransportStateHolder() {

    /**
     * This is assigned first in init, since several overrides below are read from it.
     */
    private val delegate: PlaybackController

    override val isOverdubEnabled: ReadableValue<Boolean>
    override val selectedTrackIndex: ReadableValue<Optional<Int>>
    override val isMonitoringEnabled: ReadableValue<Boolean>
    override val playheadSeconds2: ObservableValue<Float>
    override val playheadFraction: ReadableValue<Float>
    override val focusedItem: ReadableValue<Optional<TimelineRegion>>

    private val selectedInputSubject: BehaviorValue<Optional<TimelineRegion>> = BehaviorValue(Optional.empty())
    override val selectedItem: ReadableValue<Optional<TimelineRegion>> = selectedInputSubject

    /**
     * setZoom writes this value. It starts at 1 and is read back through meterLevel.
     */
    private val zoomSubject: BehaviorValue<Float>
    override val meterLevel: ReadableValue<Float>

    override val armedTracks: ObservableValue<List<ArmedTrack>>
    /**
     * This has no initial item, so armedTracks shows an empty list until it emits.
     */
    private val armedTracksSubject: BehaviorProcessor<List<ArmedTrack>> = BehaviorProcessor.create()

    override val trackArmStates: Flowable<List<Boolean>>
    private val muteStatesSubject: BehaviorProcessor<List<Boolean>>

    override val availableInputs: Flowable<List<AvailableInputInfo>>
    private val inputInfosSubject: BehaviorProcessor<List<AvailableInputInfo>>

    override val undoRedoState: Flowable<SealedState>
    private val undoRedoSubject: BehaviorProcessor<SealedState>

    override val inputItems: List<LevelMeter>

    private val channelSelector: FrameRenderLoop

    override val trackLevels: Flowable<List<Float>>
    private val levelsSubject: BehaviorProcessor<List<Float>>

    override val isInputEnabled: ReadableValue<Boolean>

    private val recordStateSubject = BehaviorValue(SelectionMode.NONE)
    override val trackMode: ReadableValue<SelectionMode> = recordStateSubject

    override val isStopped: ReadableValue<Boolean>
    /**
     * This starts as a present, empty list. setChannelMutes(null) makes the Optional empty, and
     * isStopped reads it through optionalTrackStates.
     */
    private val channelMutesSubject = BehaviorValue(Optional.of(listOf<Boolean>()))
    override val optionalTrackStates: ReadableValue<Optional<List<Boolean>>> = channelMutesSubject

    override val isRecordingArmed: ReadableValue<Boolean>

    override val chains: BehaviorValue<List<ChainInfo>> = BehaviorValue(listOf())

    override val remoteStatus: BehaviorValue<AudioEngineMode>

    private val transportActive: BehaviorProcessor<Boolean>
    override val isPlaybackEnabled: BehaviorProcessor<Boolean>

    private val disposables = CompositeDisposable()

    override val inputInstruments: BehaviorValue<List<InputInstrument>>

    private val metronomeSubject: BehaviorProcessor<Boolean>

    init {
        // transportState2 and isRecording are not declared in this class and come from
        // TransportStateHolder.
        this.delegate = PlaybackController(playheadAutoAdvancer,
                transportState2, isRecording, projectModelProvider.currentProject)

        // Delegate values are exposed under this class's override names, for example
        // isCountInRunning as isOverdubEnabled.
        isOverdubEnabled = delegate.isCountInRunning
        selectedTrackIndex = delegate.countInBeatValue
        isMonitoringEnabled = delegate.prerollActive

        playheadSeconds2 = delegate.playhead
        playheadFraction = delegate.prerollRemainingValue
        focusedItem = delegate.prerollRegion

        zoomSubject = BehaviorValue(1f)
        meterLevel = zoomSubject

        armedTracks = ObservableValue(listOf(), armedTracksSubject)

        muteStatesSubject = BehaviorProcessor.createDefault(listOf(true, true))
        trackArmStates = muteStatesSubject

        inputInfosSubject = BehaviorProcessor.createDefault(listOf<AvailableInputInfo>())
        availableInputs = inputInfosSubject

        undoRedoSubject = BehaviorProcessor.createDefault<SealedState>(SealedState.Empty)
        undoRedoState = undoRedoSubject

        // Two meters are created here, the same count as the two-entry defaults for mute states
        // and track levels.
        inputItems = LevelMeterFactory.createLevelMeters(context, 2)
        val levelProviders = inputItems.map { it.peakStream }
        // The render loop for these meters is only started at the end of init.
        channelSelector = LevelMeterFactory.createLevelMeterHandle(inputItems)

        levelsSubject = BehaviorProcessor.createDefault(listOf(0.0f, 0.0f))
        trackLevels = levelsSubject

        // isInputEnabled is derived from trackMode, and isStopped from isInputEnabled and
        // optionalTrackStates, so these stay in this order.
        isInputEnabled = LevelMeterFactory.editingModeActive(trackMode)

        isStopped = LevelMeterFactory.selectedTracksInEditing(isInputEnabled,
                optionalTrackStates)

        isRecordingArmed = delegate.isRecording

        remoteStatus = BehaviorValue(AudioEngineMode.NORMAL)

        transportActive = BehaviorProcessor.createDefault(false)
        // This is exposed with its processor type, so holders of isPlaybackEnabled can push values
        // into it. It starts as false.
        isPlaybackEnabled = transportActive

        metronomeSubject = BehaviorProcessor.createDefault(false)

        inputInstruments = BehaviorValue(listOf())

        // Engine playhead updates go through setPlayheadSeconds, so they reach the delegate as
        // seeks and come back out through playheadSeconds2.
        disposables.add(spireWireAudioEngine.multitrackController.playheadSeconds.flowable.subscribe({
            playheadSeconds ->
            setPlayheadSeconds(playheadSeconds)
        }))

        // Each transport state from the engine overwrites the inherited mutableTransportState as
        // it arrives.
        disposables.add(spireWireAudioEngine.multitrackController.transportState.flowable
                .subscribe({ transportState -> mutableTransportState.setValue(transportState) }))

        // This is started last, so it runs only once all meters and values have been built.
        channelSelector.start()
    }

    override fun setChannelMutes(channelMutes: List<Boolean>?) {
        // Optional.ofNullable turns a null list into an empty Optional rather than an empty list.
        this.channelMutesSubject.setValue(Optional.ofNullable(channelMutes))
    }

    override fun setPlayheadSeconds(playheadSeconds: Float) {
        // The delegate's playhead is exposed as playheadSeconds2, so this seek is what updates it.
        delegate.seek(playheadSeconds)
    }

    /**
     * Any float is stored unchanged; no range is applied here.
     */
    override fun setZoom(zoom: Float) = zoomSubject.setValue(zoom)
}
