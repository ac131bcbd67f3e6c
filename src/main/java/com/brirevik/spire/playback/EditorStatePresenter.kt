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

    private val playheadEngine = PlaybackController(playheadAutoAdvancer, transportState2, isRecording(),
            projectModelProvider.getCurrentProject())

    private val playing = playheadEngine.countInRunning
    private val armedTrackIndex = playheadEngine.countInBeatView
    private val recordEnabled = playheadEngine.prerollActive
    private val gainLevel = playheadEngine.prerollRemainingView
    private val loopRegion = playheadEngine.prerollRegion
    private val metronomeEnabled = playheadEngine.recordingFlag
    private val playheadPosition = playheadEngine.playhead

    private val loopRegionRelay = BehaviorValue<Optional<TimelineRegion>>(Optional.empty())

    private val loopRegionState: ReadableValue<Optional<TimelineRegion>> = loopRegionRelay

    private val armedTracksRelay = BehaviorProcessor.create<List<ArmedTrack>>()

    private val armedTracks = ObservableValue<List<ArmedTrack>>(emptyList(), armedTracksRelay)

    /**
     * The default fixes the list length at two, so monitoring updates can only address channels 0
     * and 1.
     */
    private val inputMonitoringRelay = BehaviorProcessor.createDefault(INPUT_MONTIORING_ON_DEFAULT)

    private val availableInputsRelay = BehaviorProcessor.createDefault(emptyList<AvailableInputInfo>())

    private val availableInputs: Flowable<List<AvailableInputInfo>> = availableInputsRelay

    private val undoStateRelay = BehaviorProcessor.createDefault<UndoRedoState>(UndoRedoState.Disabled)

    private val undoState: Flowable<UndoRedoState> = undoStateRelay

    private val meters = LevelMeterFactory.createLevelMeters(context, 2)
    /**
     * Must stay after meters: getInputItems() reads that field during construction and would see
     * null if declared later.
     */
    private val meterRefresher = LevelMeterFactory.createLevelMeterHandle(getInputItems())

    /**
     * As with monitoring, the two-entry default is the only range of channels a gain update can
     * address.
     */
    private val inputGainsRelay = BehaviorProcessor.createDefault(INPUT_GAINS_DEFAULT)

    private val editingModeRelay = BehaviorValue(SelectionMode.NONE)

    /**
     * Must stay after editingModeRelay, because getTrackMode() returns that field while this line
     * runs.
     */
    private val editingAvailable = LevelMeterFactory.isEditingAvailable(getTrackMode())

    private val selectedTracksRelay = BehaviorValue<Optional<List<Boolean>>>(Optional.empty())

    /**
     * The selected tracks, present only while editing is available.
     */
    private val selectedTracksInEditing = Flowables.combineLatest(selectedTracksRelay.flowable,
            isEditingAvailable().flowable).map(SelectedTracksMapper).toProperty(selectedTracksRelay.value)

    /**
     * Whether tracks can currently be edited.
     */
    private val canEditTracks = LevelMeterFactory.canEditTracks(isEditingAvailable(), getOptionalTrackStates())

    private val chainInfoRelay = BehaviorValue<List<ChainInfo>>(emptyList())

    private val monitoringMode = BehaviorValue(AudioEngineMode.NORMAL)

    private val monitoringOnRelay = BehaviorProcessor.createDefault(false)

    private val monitoringOn: BehaviorProcessor<Boolean> = monitoringOnRelay

    private val trackVolumeRelay = BehaviorValue(1.0f)

    override fun setTrackVolume(volume: Float) = trackVolumeRelay.setValue(volume)

    override fun getTrackLevels(): Flowable<List<Float>> = inputGainsRelay

    override fun getTrackArmStates(): Flowable<List<Boolean>> = inputMonitoringRelay

    override fun getMeterLevel(): ReadableValue<Float> = trackVolume

    override fun getChains(): BehaviorValue<List<ChainInfo>> = chainInfoRelay

    override fun getRemoteStatus(): BehaviorValue<AudioEngineMode> = monitoringMode


    init {
        // On disconnect, the playhead is stopped and the track selection is reset, so neither
        // keeps its last remote value.
        connectionState.observeForever { if (it is ConnectionState.Disconnected) resetTransport() }
        meterRefresher.start()
    }

    /**
     * A null field means "not reported" and leaves the current value as it is. The loop region is
     * different: it uses Unchanged for that case, since Cleared must be distinguishable.
     */
    override fun onStateUpdate(response: StateUpdateResponse) {
        response.transportState?.let {mutableTransportState.setValue(it)}
        response.playheadPosition?.let { playheadEngine.updateLocalPlayhead(it.toFloat()) }
        response.armedTracks?.let { armedTracksRelay.onNext(it) }
        response.audioEngineMode?.let { getRemoteStatus().setValue(it) }
        response.monitoringOn?.let { monitoringOnRelay.onNext(it) }
        response.trackVolume?.let { trackVolumeRelay.setValue(it.toFloat()) }

        response.recordingActive?.let {recordingActive.onNext((it))}
        response.inputInstruments?.let {inputInstrumentsRelay.setValue(it)}


        updateChainInfo(response.chains)
        updateUndoState(response.undoState)
        updateInputMonitoring(response.inputMonitoring)
        updateAvailableInputs(response.availableInputs)
        updateInputGains(response.inputGains)
        updateEditingMode(response.editingMode)
        updateLoopRegion(response.loopRegion)
    }


    override fun getInputItems(): List<LevelMeter> = meters

    override fun isRecordingArmed(): ReadableValue<Boolean> = metronomeEnabled

    override fun isMonitoringEnabled(): ReadableValue<Boolean> = recordEnabled

    override fun isPlaybackEnabled(): BehaviorProcessor<Boolean> = monitoringOn



    private val recordingActive = BehaviorProcessor.createDefault(false)

    private val inputInstrumentsRelay = BehaviorValue<List<InputInstrument>>(emptyList())

    private val inputInstruments = inputInstrumentsRelay

    override fun getInputInstruments(): BehaviorValue<List<InputInstrument>> = inputInstruments

    override fun isRecordingActive(): BehaviorProcessor<Boolean> = recordingActive

    override fun isOverdubEnabled(): ReadableValue<Boolean> = playing

    override fun getGainLevel(): ReadableValue<Float> = gainLevel

    override fun getSelectedTrackIndex(): ReadableValue<Optional<Int>> = armedTrackIndex

    override fun getAvailableInputs(): Flowable<List<AvailableInputInfo>> = availableInputs


    override fun getPlayheadSeconds(): ObservableValue<Float> = playheadPosition

    override fun setPlayheadSeconds(position: Float) {
        playheadEngine.seek(position)
    }

    override fun getArmedTracks(): ObservableValue<List<ArmedTrack>> = armedTracks

    override fun getUndoRedoState(): Flowable<UndoRedoState> = undoState

    override fun isEditingAvailable(): ReadableValue<Boolean> = editingAvailable

    override fun getTrackMode(): ReadableValue<SelectionMode> = editingModeRelay

    override fun getOptionalTrackStates(): ReadableValue<Optional<List<Boolean>>> = selectedTracksInEditing

    override fun setChannelMutes(mutes: List<Boolean>?) = selectedTracksRelay.setValue(Optional.ofNullable(mutes))

    override fun canEditTracks():ReadableValue<Boolean> = canEditTracks

    override fun getFocusedItem(): ReadableValue<Optional<TimelineRegion>> = loopRegion

    override fun getSelectedItem(): ReadableValue<Optional<TimelineRegion>> = loopRegionState

    private val trackVolume = trackVolumeRelay


    override fun onWaveformSample(value: Float, channelCount: Int, sampleCount: Int, receivedTimestamp: Boolean) {
        // channelCount is used as the meter index. Only indices 0 and 1 exist, so any other index
        // is logged and the sample dropped.
        val levelMeter = getInputItems().getOrNull(channelCount)
        if (levelMeter != null) {
            levelMeter.addSample(value)
            return
        }
        zerror("No meter found at index $channelCount")
    }

    private fun updateAvailableInputs(availableInputs: List<AvailableInput>?) {
        if (availableInputs == null) return

        // Sorted by channel so list order follows channel number. For example, inputs on channels
        // 2, 0, 1 are emitted in the order 0, 1, 2.
        val inputInfoList = availableInputs
                .sortedWith(TrackChannelComparator())
                .mapTo(ArrayList()) { AvailableInputInfo(it.id, it.name) }
        availableInputsRelay.onNext(inputInfoList)
    }


    private fun updateChainInfo(chains: List<ChainInfo>?) {
        if (chains == null) return
        getChains().setValue(chains)
    }

    private fun updateEditingMode(editingMode: String?) {
        if (editingMode == null) return

        // fromString yields null for unknown strings; the previous mode is then kept.
        val trackMode = SelectionMode.fromString(editingMode)
        if (trackMode != null) {
            editingModeRelay.setValue(trackMode)
        } else {
            zerror("Unknown editing mode string $editingMode")
        }
    }

    private fun updateInputGains(inputGains: List<InputGain>?) {
        if (inputGains == null) return

        // A partial update is merged into the current list, and channels not mentioned keep their
        // gain. For example, [0.0, 0.0] with channel 1 set to 3.5 gives [0.0, 3.5]. Channels at or
        // beyond the list size are logged and skipped.
        val currentList = inputGainsRelay.value
        if (currentList != null) {
            // Working on a copy means the list already emitted to subscribers is never mutated.
            val newGains = currentList.toMutableList()

            for (inputGain in inputGains) {
                val channel = inputGain.channel
                if (channel >= newGains.size) {
                    zerror("Input channel $channel out of bounds")
                    continue
                }
                newGains[inputGain.channel] = inputGain.gain
            }
            inputGainsRelay.onNext(newGains)
        } else {
            zerror("Should have set default input gains")
        }
    }

    private fun updateInputMonitoring(inputMonitoring: List<InputMonitoringState>?) {
        if (inputMonitoring == null) return

        // Same merge as the gains: unmentioned channels keep their state, and out-of-range
        // channels are logged and skipped.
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

    private fun updateLoopRegion(loopRegionValue: LoopRegionValue) {
        when (loopRegionValue) {
            LoopRegionValue.Unchanged -> Unit
            // Cleared removes the region, while Unchanged leaves the current one in place.
            LoopRegionValue.Cleared -> loopRegionRelay.setValue(Optional.empty())
            is LoopRegionValue.LoopRegion -> {
                val startTime = loopRegionValue.start
                val endTime = loopRegionValue.end
                loopRegionRelay.setValue(Optional.of(TimelineRegion(startTime, endTime)))
            }
        }.exhaustive
    }

    private fun updateUndoState(undoState: UndoState?) {
        if (undoState == null) return

        // Loading is checked first, so it wins when loading and ready are both true.
        val state = when {
            undoState.loading -> UndoRedoState.Loading
            undoState.ready -> UndoRedoState.Ready
            else -> UndoRedoState.Disabled
        }
        undoStateRelay.onNext(state)
    }

    private fun resetTransport() {
        playheadEngine.stop3()
        selectedTracksRelay.reset()
    }

    /** Compare using channels. */
    private class TrackChannelComparator : Comparator<AvailableInput> {
        /**
         * sortedWith is stable, so inputs with the same channel keep the order they were received
         * in.
         */
        override fun compare(input1: AvailableInput, input2: AvailableInput) = compareValues(input1.channel, input2.channel)
    }

    /** Passes the selected tracks through only while editing is available. */
    private object SelectedTracksMapper : Function<Pair<Optional<List<Boolean>>, Boolean>, Optional<List<Boolean>>> {
        override fun apply(value: Pair<Optional<List<Boolean>>, Boolean>): Optional<List<Boolean>> {
            val (states, inEditing) = value
            // While editing is unavailable this emits empty. The selection itself stays in the
            // relay, so it reappears once editing becomes available again.
            return if (inEditing && states.isPresent) Optional.of(states.get()) else Optional.empty()
        }
    }
}
