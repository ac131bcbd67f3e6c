/*
 * Builds the per-track state for the edit screen by turning the audio engine's Rx streams and
 * readable values into LiveData and a LiveEvent for one track index. Most properties come from
 * shared streams such as armedInputStream and selectedStream, which are narrowed to this
 * trackIndex. Several of them give a constant false for tracks where isExistingTrack is false.
 * Paste mode is exposed in two forms: UI data that follows every mode, selection and timeline
 * change, and animation data emitted only on paste-mode transitions.
 */
package com.brirevik.spire.project.ui.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.toLiveData
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.common.extensions.*
import com.brirevik.spire.common.utils.LiveDataUtils
import com.brirevik.spire.levelmeter.levelMeterDataStream
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.project.model.TrackColorProvider
import com.brirevik.spire.project.model.TrackModel
import com.brirevik.spire.project.model.EditAction as UiEditingMode
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.factory.RecordingWaveformPresenter
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.project.utils.ModeUtils
import com.brirevik.spire.project.utils.TimelineAnimationMapper
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Flowables
import io.reactivex.rxkotlin.combineLatest
import java.util.Optional

class TrackEditState(
    trackModel: TrackModel?,
    override val trackIndex: Int,
    trackColorModel: TrackColorProvider,
    override val waveformViewModel: RecordingWaveformPresenter,
    private val audioEngineState: RecordingStateProvider,
    override val isMuted: ReadableValue<Boolean>,
    uiEditingMode: ReadableValue<Optional<UiEditingMode>>,
    visibleTimelineRegion: ReadableValue<VisibleTimelineRegion>
) : TrackItem {
    /**
     * Null when no track model is given.
     */
    override val trackName: String? = trackModel?.id
    /**
     * One-based for display: trackIndex 0 gives trackNumber 1.
     */
    override val trackNumber: Int
        get() = trackIndex + 1
    /**
     * Fixed at construction from the index alone.
     */
    override val trackColor: Int = trackColorModel.getTrackColorIndex(trackIndex)

    /**
     * One level meter stream per engine input item, in inputItems order, handed to the mapper
     * together with the armed-track list.
     */
    private val channelStreams = audioEngineState.inputItems.map { it.levelMeterDataStream() }
    override val trackAudio: LiveData<LevelMeterData> =
        TimelineAnimationMapper.getLevelMeterLiveData(trackIndex, audioEngineState.armedTracks, channelStreams)

    /**
     * Empty when no armed entry has this trackIndex; if several entries match, the first entry's
     * inputChannel is used.
     */
    private val armedInputStream: Flowable<Optional<Int>> =
        audioEngineState.armedTracks.stream.map { list -> Optional.ofNullable(list.firstOrNull { t -> t.trackIndex == trackIndex }?.inputChannel) }
    override val armedInputChannel: LiveData<Int?> =
        LiveDataReactiveStreams.fromPublisher(armedInputStream).mapOptionalToNullable()

    override val recordingState: LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(audioEngineState.isRecording.stream)
    override val recordingAfterDelay: LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(audioEngineState.isRecordingArmed.stream)
    override val isInSelectionMode: ReadableValue<Boolean> = audioEngineState.trackMode.map { it == SelectionMode.SELECTION }

    /**
     * False when the track-state list is absent or shorter than trackIndex + 1, so an index
     * outside the list counts as unselected.
     */
    private val selectedStream: Flowable<Boolean> =
        audioEngineState.optionalTrackStates.stream.map { s -> s.orNull()?.getOrNull(trackIndex) ?: false }
    override val selectedState: LiveData<Boolean> = selectedStream.toLiveData()

    override val editingModeLive: LiveData<Boolean> = editingModeIfEnabled(isExistingTrack)
    override val recordingLiveData: LiveData<Boolean> = recordingIfEnabled(isExistingTrack)
    /**
     * True only while this track has an armed input and isInputEnabled is false; the lambda's
     * second parameter receives the isInputEnabled value.
     */
    override val pasteModeArmed: LiveData<Boolean> =
        LiveDataReactiveStreams.fromPublisher(
            Flowables.combineLatest(armedInputStream, audioEngineState.isInputEnabled.stream) { armedInput, isInEditingMode ->
                armedInput.isPresent && !isInEditingMode
            })
    override val inputSelectionEnabled: LiveData<Boolean> = inputSelectionIfExisting(isExistingTrack)

    /**
     * On if either the engine's trackMode is SELECTION or the UI editing mode is Selection, but
     * only for existing tracks.
     */
    override val selectionModeState: LiveData<Boolean> = selectionModeIfExisting(
        isInSelectionMode.stream.or(
            uiEditingMode.stream.map { e -> e.isPresent && e.get() is UiEditingMode.Selection }.distinctUntilChanged()
        ),
        isExistingTrack
    )

    /**
     * isRecordingArmed is read as a snapshot, so the hint is re-evaluated only when the
     * armed-input or selection-mode stream emits.
     */
    override val emptyTrackHintVisible: LiveData<Boolean> = armedInputStream
        .combineLatest(isInSelectionMode.stream)
        .map { (armedInput, isInSelectionMode) ->
            val isRecording = audioEngineState.isRecordingArmed.value && armedInput.isPresent
            !isExistingTrack && !armedInput.isPresent && !isRecording && !isInSelectionMode
        }
        .toLiveData()

    override val trackStatus: LiveData<TrackDisplayState> = displayState(trackIndex, isMuted)
    override val trackIcon: TrackIcon = TrackIcon.iconsFor(trackModel?.trackIconType)

    /**
     * Emits on every editing-mode emission, Paste or empty, unlike the change-filtered streams
     * below.
     */
    private val pasteModeStream: Flowable<Optional<UiEditingMode.Paste>> = uiEditingMode.stream.map {
        Optional.ofNullable(it.orNull() as? UiEditingMode.Paste)
    }

    // Emits the editing mode only when it differs from the previous one
    private val editingModeStream: Flowable<Optional<UiEditingMode>> = uiEditingMode.stream.combinePrevious()
        .filter { (previous, current) -> ModeUtils.isModeChange(previous, current) }
        .map { (_, current) -> current }

    /**
     * distinctUntilChanged drops repeated equal Paste values that pass the mode-change filter.
     */
    private val pasteModeDataOnModeChangeStream: Flowable<Optional<UiEditingMode.Paste>> = editingModeStream
        .map { Optional.ofNullable(it.orNull() as? UiEditingMode.Paste) }
        .distinctUntilChanged()

    /**
     * The visible region is read once per emission, so scrolling alone does not re-emit animation
     * data. replay(1).refCount() shares one upstream subscription among observers and hands the
     * latest value to late subscribers.
     */
    override val pasteModeUiAnimation: LiveEvent<Optional<PasteModeUiAnimationData>> = pasteModeDataOnModeChangeStream
        .combineLatestWithoutReacting(selectedStream)
        .map { (maybePasteMode, isSelectedInEditingMode) ->
            TimelineAnimationMapper.getPasteModeAnimationData(maybePasteMode, isSelectedInEditingMode, visibleTimelineRegion.value)
        }
        .distinctUntilChanged()
        .replay(1).refCount()
        .toLiveEvent()

    /**
     * Recomputed whenever the paste mode, the selection or the visible region emits; an empty
     * mapper result becomes null.
     */
    override val pasteModeUiDataLive: LiveData<PasteModeUiData?> =
        Flowables.combineLatest(pasteModeStream, selectedStream, visibleTimelineRegion.stream)
            .map { (maybePasteMode, isSelectedInEditingMode, timelineRegion) ->
                TimelineAnimationMapper.getPasteModeUiData(maybePasteMode, isSelectedInEditingMode, timelineRegion)
            }
            .toLiveData()
            .mapOptionalToNullable()

    /**
     * For existing tracks this is true while the engine is not recording; other tracks get a
     * constant false.
     */
    private fun recordingIfEnabled(b: Boolean): LiveData<Boolean> {
        return if (b) LiveDataReactiveStreams.fromPublisher(audioEngineState.isRecording.stream.not()) else LiveDataUtils.toLiveData(false)
    }

    /**
     * False while playing or while isInputEnabled is true; otherwise an armed input or a
     * non-existing track makes it true. Example: stopped, input disabled, and an existing track
     * with no armed input gives false.
     */
    private fun inputSelectionIfExisting(isExistingTrack: Boolean): LiveData<Boolean> {
        val stream = Flowables.combineLatest(
            audioEngineState.isPlaying.stream,
            audioEngineState.isInputEnabled.stream,
            armedInputStream
        ).map { (isPlaying, isInEditingMode, armedInput) ->
            if (!isPlaying && !isInEditingMode) {
                armedInput.isPresent || !isExistingTrack
            } else {
                false
            }
        }
        return LiveDataReactiveStreams.fromPublisher(stream)
    }

    /**
     * Existing tracks get the inverse of isInputEnabled; other tracks get a constant false.
     */
    private fun editingModeIfEnabled(b: Boolean): LiveData<Boolean> {
        return if (b) LiveDataReactiveStreams.fromPublisher(audioEngineState.isInputEnabled.stream.not()) else LiveDataUtils.toLiveData(false)
    }

    private fun selectionModeIfExisting(
        isInSelectionMode: Flowable<Boolean>,
        isExistingTrack: Boolean
    ): LiveData<Boolean> {
        return LiveDataReactiveStreams.fromPublisher(
            isInSelectionMode.map { inSelMode -> inSelMode && isExistingTrack }
        )
    }

    /**
     * Recording takes precedence over everything else. Otherwise a present selection list decides
     * between DEFAULT and UNSELECTED_IN_EDITING_MODE and replaces MUTED, so MUTED shows only when
     * no list is present. Example: muted, list [true, false] and trackIndex 1 gives
     * UNSELECTED_IN_EDITING_MODE.
     */
    private fun displayState(trackIndex: Int, isMuted: ReadableValue<Boolean>): LiveData<TrackDisplayState> {
        val selectedTracks = audioEngineState.optionalTrackStates.stream
        return Flowables.combineLatest(selectedTracks, isMuted.stream, audioEngineState.isRecording.stream) { selected, muted, recording ->
            var state = if (muted) TrackDisplayState.MUTED else TrackDisplayState.DEFAULT
            if (recording) {
                state = TrackDisplayState.RECORDING
            } else {
                val list = selected.orNull()
                if (list != null) {
                    state = if (list.getOrNull(trackIndex) == true) TrackDisplayState.DEFAULT else TrackDisplayState.UNSELECTED_IN_EDITING_MODE
                }
            }
            state
        }.toLiveData()
    }

    /**
     * Matches any TrackItem on index, color, existence and the identity of the waveform presenter
     * and icon; the LiveData state is ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other is TrackItem) {
            return trackIndex == other.trackIndex
                && waveformViewModel === other.waveformViewModel
                && trackColor == other.trackColor
                && isExistingTrack == other.isExistingTrack
                && trackIcon === other.trackIcon
        }
        return false
    }

    /**
     * Combines the same fields as equals with the usual 31 multiplier, so equal items hash alike.
     */
    override fun hashCode(): Int {
        return (((trackIndex * 31 + waveformViewModel.hashCode()) * 31 + trackColor) * 31 + isExistingTrack.hashCode()) * 31 + trackIcon.hashCode()
    }
}
