/*
 * Mirrors the remote audio engine's state into local reactive values for the editor. Each
 * StateUpdateResponse goes through onStateUpdate, which applies only the fields that are present.
 * Simple fields are pushed straight into relays. Per-channel lists such as input gains and
 * monitoring switches are merged by channel into copies of their current values. Playback values
 * come from a PlaybackController, whose streams are re-exposed under the overridden names. Several
 * properties read others through getters during construction, so declaration order matters, and a
 * disconnect resets the playhead engine and the track selection.
 */
package com.brirevik.spire.playback

import android.content.Context
import androidx.lifecycle.LiveData
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.extensions.toProperty
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.control.LevelMeterFactory
import com.brirevik.spire.levelmeter.LevelMeter
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.remote.data.AvailableInput
import com.brirevik.spire.remote.data.AvailableInputInfo
import com.brirevik.spire.remote.data.ChainInfo
import com.brirevik.spire.remote.data.InputGain
import com.brirevik.spire.remote.data.InputInstrument
import com.brirevik.spire.remote.data.InputMonitoringState
import com.brirevik.spire.remote.data.LoopRegionValue
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.data.UndoState
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables
import java.util.ArrayList
import java.util.Optional

/**
 * Keeps the editor state in sync with the state updates received from the remote side.
 */
class EditorStatePresenter(
    playheadAutoAdvancer: PlayheadAnimator,
    projectModelProvider: CurrentProjectProvider,
    connectionState: LiveData<ConnectionState>,
    context: Context
) : TransportStateHolder(), RemoteEventListener {

    /**
     * Built from the animator, the inherited transport and recording values and the current
     * project. The private fields below only alias its streams, and seek, updateLocalPlayhead and
     * reset are forwarded to it.
     */
    private val playheadEngine = PlaybackController(playheadAutoAdvancer, transportState2, isRecording,
            projectModelProvider.currentProject)

    private val countInRunning = playheadEngine.isCountInRunning
    private val countInBeatValue = playheadEngine.countInBeatValue
    private val prerollActive = playheadEngine.prerollActive
    private val prerollRemaining = playheadEngine.prerollRemainingValue
    private val prerollRegion = playheadEngine.prerollRegion
    private val recording = playheadEngine.isRecording
    private val playheadPosition = playheadEngine.playhead

    /**
     * Starts empty, meaning no loop region; only updateLoopRegion writes it.
     */
    private val loopRegionRelay = BehaviorValue<Optional<TimelineRegion>>(Optional.empty())

    private val loopRegionState: ReadableValue<Optional<TimelineRegion>> = loopRegionRelay

    /**
     * Has no initial item, so armedTracks shows its empty list until the first update that carries
     * armed tracks.
     */
    private val armedTracksRelay = BehaviorProcessor.create<List<ArmedTrack>>()

    override val armedTracks = ObservableValue<List<ArmedTrack>>(emptyList(), armedTracksRelay)

    /**
     * Seeded with two switches so updateInputMonitoring always has a list to merge into; its size
     * limits which channels an update may set.
     */
    private val inputMonitoringRelay = BehaviorProcessor.createDefault(INPUT_MONTIORING_ON_DEFAULT)

    private val availableInputsRelay = BehaviorProcessor.createDefault(emptyList<AvailableInputInfo>())

    override val availableInputs: Flowable<List<AvailableInputInfo>> = availableInputsRelay

    /**
     * Stays Empty until an update carries an undo state; updateUndoState maps the flags to a
     * state.
     */
    private val undoStateRelay = BehaviorProcessor.createDefault<SealedState>(SealedState.Empty)

    private val undoState: Flowable<SealedState> = undoStateRelay

    /**
     * Two meters, one per input channel, matching the two-entry defaults; onWaveformSample indexes
     * into this list.
     */
    private val meters = LevelMeterFactory.createLevelMeters(context, 2)
    /**
     * Reads inputItems, whose getter returns meters, so this must stay after meters is
     * initialized; the handle is started in init.
     */
    private val meterRefresher = LevelMeterFactory.createLevelMeterHandle(inputItems)

    /**
     * Two gains by default; updateInputGains rejects any channel index at or above this size.
     */
    private val inputGainsRelay = BehaviorProcessor.createDefault(INPUT_GAINS_DEFAULT)

    private val editingModeRelay = BehaviorValue(SelectionMode.NONE)

    /**
     * Reads editingModeRelay through the trackMode getter, so it must be declared after that
     * relay.
     */
    private val editingAvailable = LevelMeterFactory.editingModeActive(trackMode)

    /**
     * Holds the raw selection set through setChannelMutes. It is combined with isInputEnabled,
     * which reads editingAvailable, and the result is published through optionalTrackStates.
     * Example: a present [true, false] while editing is unavailable yields empty.
     */
    private val selectedTracksRelay = BehaviorValue<Optional<List<Boolean>>>(Optional.empty())

    /**
     * The selected tracks, present only while editing is available.
     */
    private val selectedTracksInEditing = Flowables.combineLatest(selectedTracksRelay.flowable,
            isInputEnabled.flowable).map(SelectedTracksMapper).toProperty(selectedTracksRelay.value)

    /**
     * Whether tracks can currently be edited.
     */
    private val canEditTracks = LevelMeterFactory.selectedTracksInEditing(isInputEnabled, optionalTrackStates)

    /**
     * Replaced whole by updateChainInfo through the chains getter.
     */
    private val chainInfoRelay = BehaviorValue<List<ChainInfo>>(emptyList())

    /**
     * Exposed as remoteStatus; onStateUpdate writes it via AudioEngineMode.fromValue.
     */
    private val monitoringMode = BehaviorValue(AudioEngineMode.NORMAL)

    /**
     * Set from metronomePreviewOn in updates and exposed as isPlaybackEnabled.
     */
    private val monitoringOnRelay = BehaviorProcessor.createDefault(false)

    private val monitoringOn: BehaviorProcessor<Boolean> = monitoringOnRelay

    /**
     * Shared by setZoom and the metronomeVolume field of updates, so meterLevel shows whichever
     * wrote last. For example, setZoom(2f) followed by an update with volume 0.5 leaves 0.5.
     */
    private val trackVolumeRelay = BehaviorValue(1.0f)

    override fun setZoom(zoom: Float) = trackVolumeRelay.setValue(zoom)

    override val trackLevels: Flowable<List<Float>> get() = inputGainsRelay

    override val trackArmStates: Flowable<List<Boolean>> get() = inputMonitoringRelay

    override val meterLevel: ReadableValue<Float> get() = trackVolume

    override val chains: BehaviorValue<List<ChainInfo>> get() = chainInfoRelay

    override val remoteStatus: BehaviorValue<AudioEngineMode> get() = monitoringMode


    init {
        // Only Disconnected triggers a reset. observeForever may deliver the current value while
        // init is still running, so resetTransport must touch only fields declared above this
        // block.
        connectionState.observeForever { if (it is ConnectionState.Disconnected) resetTransport() }
        meterRefresher.start()
    }

    /**
     * Every field of the response is optional. A null field leaves its value untouched, so partial
     * updates keep earlier state.
     */
    override fun onStateUpdate(response: StateUpdateResponse) {
        // The label is converted first; if fromLabel gives null, the transport state is kept.
        response.transportState?.let { TransportState.fromLabel(it) }?.let {mutableTransportState.setValue(it)}
        response.playheadSeconds?.let { playheadEngine.updateLocalPlayhead(it.toFloat()) }
        response.armedTracks?.let { armedTracksRelay.onNext(it) }
        response.audioEngineMode?.let { remoteStatus.setValue(AudioEngineMode.fromValue(it)) }
        response.metronomePreviewOn?.let { monitoringOnRelay.onNext(it) }
        response.metronomeVolume?.let { trackVolumeRelay.setValue(it.toFloat()) }

        // The headphones flag feeds recordingActive, which is exposed by isRecordingActive().
        response.headphonesPluggedIn?.let {recordingActive.onNext((it))}
        response.inputInstruments?.let {inputInstrumentsRelay.setValue(it)}


        // These helpers do their own null checks, except updateLoopRegion, which tells an absent
        // region apart from an explicitly null one.
        updateChainInfo(response.chainInfos)
        updateUndoState(response.undoState)
        updateInputMonitoring(response.inputMonitoringStates)
        updateAvailableInputs(response.availableInputs)
        updateInputGains(response.inputGains)
        updateEditingMode(response.editingMode)
        updateLoopRegion(response.loopRegion)
    }


    override val inputItems: List<LevelMeter> get() = meters

    override val isRecordingArmed: ReadableValue<Boolean> get() = recording

    override val isMonitoringEnabled: ReadableValue<Boolean> get() = prerollActive

    override val isPlaybackEnabled: BehaviorProcessor<Boolean> get() = monitoringOn



    private val recordingActive = BehaviorProcessor.createDefault(false)

    private val inputInstrumentsRelay = BehaviorValue<List<InputInstrument>>(emptyList())

    override val inputInstruments: BehaviorValue<List<InputInstrument>> = inputInstrumentsRelay

    fun isRecordingActive(): BehaviorProcessor<Boolean> = recordingActive

    override val isOverdubEnabled: ReadableValue<Boolean> get() = countInRunning

    override val playheadFraction: ReadableValue<Float> get() = prerollRemaining

    override val selectedTrackIndex: ReadableValue<Optional<Int>> get() = countInBeatValue



    override val playheadSeconds2: ObservableValue<Float> get() = playheadPosition

    override fun setPlayheadSeconds(playheadSeconds: Float) {
        playheadEngine.seek(playheadSeconds)
    }


    override val undoRedoState: Flowable<SealedState> get() = undoState

    override val isInputEnabled: ReadableValue<Boolean> get() = editingAvailable

    override val trackMode: ReadableValue<SelectionMode> get() = editingModeRelay

    override val optionalTrackStates: ReadableValue<Optional<List<Boolean>>> get() = selectedTracksInEditing

    /**
     * A null list clears the selection to empty.
     */
    override fun setChannelMutes(channelMutes: List<Boolean>?) = selectedTracksRelay.setValue(Optional.ofNullable(channelMutes))

    override val isStopped: ReadableValue<Boolean> get() = canEditTracks

    override val focusedItem: ReadableValue<Optional<TimelineRegion>> get() = prerollRegion

    override val selectedItem: ReadableValue<Optional<TimelineRegion>> get() = loopRegionState

    private val trackVolume = trackVolumeRelay


    /**
     * channelCount is used as the meter index. With two meters, 0 and 1 are valid; any other index
     * is reported through zerror and the sample is dropped.
     */
    override fun onWaveformSample(value: Float, channelCount: Int, sampleCount: Int, receivedTimestamp: Boolean) {
        val levelMeter = inputItems.getOrNull(channelCount)
        if (levelMeter != null) {
            levelMeter.addSample(value)
            return
        }
        zerror("No meter found at index $channelCount")
    }

    private fun updateAvailableInputs(availableInputs: List<AvailableInput>?) {
        if (availableInputs == null) return

        // Sorted by channel with a stable sort, so equal channels keep their received order, then
        // reduced to id and name; the channel itself is not kept.
        val inputInfoList = availableInputs
                .sortedWith(TrackChannelComparator())
                .mapTo(ArrayList()) { AvailableInputInfo(it.id, it.name) }
        availableInputsRelay.onNext(inputInfoList)
    }


    private fun updateChainInfo(chains: List<ChainInfo>?) {
        if (chains == null) return
        this.chains.setValue(chains)
    }

    private fun updateEditingMode(editingMode: String?) {
        if (editingMode == null) return

        val trackMode = SelectionMode.fromName(editingMode)
        if (trackMode != null) {
            editingModeRelay.setValue(trackMode)
        } else {
            zerror("Unknown editing mode string $editingMode")
        }
    }

    private fun updateInputGains(inputGains: List<InputGain>?) {
        if (inputGains == null) return

        // Merges into a copy of the current list rather than replacing it, so channels missing
        // from the update keep their gains. Example: [0.0, 0.0] with channel 1 set to 0.5 gives
        // [0.0, 0.5]; a channel 2 entry is reported and skipped.
        val currentList = inputGainsRelay.value
        if (currentList != null) {
            val newGains = currentList.toMutableList()

            for (inputGain in inputGains) {
                val channel = inputGain.channel
                if (channel >= newGains.size) {
                    zerror("Input channel $channel out of bounds")
                    continue
                }
                newGains[inputGain.channel] = inputGain.gain
            }
            // Published even when every entry was skipped.
            inputGainsRelay.onNext(newGains)
        } else {
            zerror("Should have set default input gains")
        }
    }

    private fun updateInputMonitoring(inputMonitoring: List<InputMonitoringState>?) {
        if (inputMonitoring == null) return

        // Same channel-wise merge as updateInputGains: channels not mentioned keep their switch
        // state.
        val currentList = inputMonitoringRelay.value
        if (currentList != null) {
            val newMonitoring = currentList.toMutableList()

            for (instance in inputMonitoring) {
                val channel = instance.channel
                if (channel >= newMonitoring.size) {
                    zerror("Input channel $channel out of bounds")
                    continue
                }
                newMonitoring[channel] = instance.enabled
            }
            inputMonitoringRelay.onNext(newMonitoring)
        } else {
            zerror("Should have set default input monitoring states")
        }
    }

    /**
     * ValueNotPresent keeps the current region, Null clears it, and LoopRegion replaces it with a
     * TimelineRegion from start to end.
     */
    private fun updateLoopRegion(loopRegionValue: LoopRegionValue) {
        when (loopRegionValue) {
            LoopRegionValue.ValueNotPresent -> Unit
            LoopRegionValue.Null -> loopRegionRelay.setValue(Optional.empty())
            is LoopRegionValue.LoopRegion -> {
                val startTime = loopRegionValue.start
                val endTime = loopRegionValue.end
                loopRegionRelay.setValue(Optional.of(TimelineRegion(startTime, endTime)))
            }
        }.exhaustive
    }

    private fun updateUndoState(undoState: UndoState?) {
        if (undoState == null) return

        // Loading wins over ready: both flags true gives Loading, and both false gives Empty.
        val state = when {
            undoState.loading -> SealedState.Loading
            undoState.ready -> SealedState.Ready
            else -> SealedState.Empty
        }
        undoStateRelay.onNext(state)
    }

    /**
     * Clears the playhead engine and the raw selection, which empties optionalTrackStates
     * downstream.
     */
    private fun resetTransport() {
        playheadEngine.reset()
        selectedTracksRelay.reset()
    }

    /** Compare using channels. */
    private class TrackChannelComparator : Comparator<AvailableInput> {
        /**
         * Orders by channel only, using compareValues.
         */
        override fun compare(input1: AvailableInput, input2: AvailableInput) = compareValues(input1.channel, input2.channel)
    }

    /** Passes the selected tracks through only while editing is available. */
    private object SelectedTracksMapper : Function<Pair<Optional<List<Boolean>>, Boolean>, Optional<List<Boolean>>> {
        /**
         * Example: (present [true, false], true) gives present [true, false]; (present list,
         * false) or (empty, true) gives empty.
         */
        override fun apply(value: Pair<Optional<List<Boolean>>, Boolean>): Optional<List<Boolean>> {
            val (states, inEditing) = value
            return if (inEditing && states.isPresent) Optional.of(states.get()) else Optional.empty()
        }
    }
}
