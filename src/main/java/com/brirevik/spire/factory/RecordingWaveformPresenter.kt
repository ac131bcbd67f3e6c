/*
 * Presents one track's waveform while recording and editing. Committed samples live in trackClips,
 * which is seeded from the waveform history pair and pushed back into it. While recording, live
 * samples from the armed input's source go to clips. When the engine's armed state turns on with
 * an input set, a subscription to that source starts. When it turns off, the live samples are
 * merged into the committed list as one history entry. Trim and duplicate edits take the same
 * route, while the editor's refresh signal undoes history and reloads the committed list.
 * Renderers, layers and the dim overlay read these shared values, and dispose stops the layers'
 * frame clocks and releases the presenter's subscriptions.
 */
package com.brirevik.spire.factory

import android.util.Size
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.common.extensions.combinePrevious
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.map
import com.brirevik.spire.common.extensions.skipFirstWhere
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.waveform.edit.duplicate
import com.brirevik.spire.waveform.edit.merge
import com.brirevik.spire.waveform.edit.toMutableWaveformData
import com.brirevik.spire.waveform.edit.trim
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.project.model.TrackingViewModel
import com.brirevik.spire.project.model.WaveformHistoryPair
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.project.model.WaveformSource
import com.brirevik.spire.project.manager.MultitrackEditor
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.ui.waveform.DimRegionRects
import com.brirevik.spire.project.ui.waveform.WaveformPresenter
import com.brirevik.spire.project.ui.waveform.ZoomedWaveformRenderer
import com.brirevik.spire.project.utils.EditRegionFactory
import com.brirevik.spire.project.utils.ModeUtils
import com.brirevik.spire.project.utils.WaveformHistoryUtils
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.combineLatest
import java.util.Optional

class RecordingWaveformPresenter(
    val waveformHistoryPair: WaveformHistoryPair,
    audioEngineState: RecordingStateProvider,
    projectOperationTracker: MultitrackEditor,
    private val recordingWaveformModelsByInput: List<WaveformSource>,
    isMuted: Boolean,
    isSelected: Boolean,
    initialArmedInput: Int?,
    private val projectUIModel: TrackingViewModel,
    timelineDuration: ReadableValue<Float>,
    visibleTimelineRegion: ReadableValue<VisibleTimelineRegion>,
    uiEditingMode: ReadableValue<Optional<EditAction>>
) : Disposable {
    /**
     * Engine's armed state; its transitions drive startRecording and stopRecording in init.
     */
    private val recordingState = audioEngineState.isRecordingArmed
    /**
     * Selected input index, empty when none; it indexes recordingWaveformModelsByInput in
     * startRecording. Setting it alone never starts or stops recording.
     */
    private val armedInput = BehaviorValue(Optional.ofNullable(initialArmedInput))

    /**
     * True only while the engine is armed and an input is set. armedInput is read when the engine
     * state emits, so changing only the input emits nothing until the next engine change;
     * distinctUntilChanged drops repeats.
     */
    private val isRecordingStream =
        ObservableValue(
            recordingState.value && armedInput.value.isPresent,
            recordingState.flowable.map {
                it && armedInput.value.isPresent
            }.distinctUntilChanged()
        )

    /**
     * True between startRecording and stopRecording; the live take layer receives it as its muted
     * input.
     */
    private val recordingFlag = BehaviorValue(false)
    private val recordingFlagAlias: ReadableValue<Boolean> = recordingFlag
    private val inputLevel = audioEngineState.recordingPlayhead
    private val outputLevel = audioEngineState.playheadSeconds2
    private val mutedState = BehaviorValue(isMuted)
    /**
     * Holds the live source subscription; it is non-null only while recording, which is why
     * startRecording expects null.
     */
    private var recordingDisposable: CompositeDisposable? = null
    private val disposables = CompositeDisposable()
    /**
     * Stays 0x0 until bindViewSize feeds real sizes.
     */
    private val viewSize = BehaviorValue(Size(0, 0))
    private var viewSizeSubscription: Disposable? = null
    /**
     * Live samples of the current take; emptied after each stop.
     */
    private val clips = BehaviorValue<List<WaveformSample>>(listOf())
    private val clipsCopy: ReadableValue<List<WaveformSample>> = clips
    /**
     * Committed samples, seeded from the history pair's current list.
     */
    private val trackClips: BehaviorValue<List<WaveformSample>> = BehaviorValue(waveformHistoryPair.currentWaveformList)
    private val trackClipsCopy: ReadableValue<List<WaveformSample>> = trackClips
    /**
     * Pairs each mode with the previous one, passes only pairs ModeUtils counts as a change, and
     * emits the new mode.
     */
    private val uiEditingMode: Flowable<Optional<EditAction>> =
        uiEditingMode.flowable.combinePrevious()
            .filter(EditingModeEqualityPredicate)
            .map(EditingModeSelector)

    /**
     * Samples for the paste preview, empty unless the mode is Paste (see EditingModeOffsetMapper);
     * starts as an empty list.
     */
    private val waveformData = ObservableValue(listOf(), trackClipsCopy.flowable.combineLatest(this.uiEditingMode)
        .map(EditingModeOffsetMapper))

    /**
     * Keeps the shared region's duration and zoom flag but zeroes its first two fields, so the
     * paste preview renderer does not follow those two values.
     */
    private val visibleRegion = visibleTimelineRegion.map { region ->
        VisibleTimelineRegion(0f, 0f, region.duration, region.isZoomedIn)
    }

    /**
     * The layers read disposables, viewSize, inputLevel, outputLevel and isRecordingStream, which
     * Kotlin initializes in declaration order, so those fields must stay declared above. The
     * committed layer is never muted.
     */
    val primaryWaveformLayer =
        createWaveformLayer(
            trackClipsCopy,
            ObservableValue(false),
            timelineDuration)
    /**
     * The live take layer uses recordingFlag as its muted input.
     */
    val secondaryWaveformLayer =
        createWaveformLayer(
            clipsCopy,
            recordingFlagAlias,
            timelineDuration)

    /**
     * Main renderer over committed samples, following the shared visible region.
     */
    val primaryViewport =
            ZoomedWaveformRenderer(timelineDuration, visibleTimelineRegion, trackClipsCopy, viewSize, disposables)
    val selectedWaveformLayer =
        createWaveformLayer(
            waveformData,
            ObservableValue(false),
            timelineDuration)
    /**
     * Paste preview renderer over waveformData, using the zeroed region.
     */
    val recordingViewport =
            ZoomedWaveformRenderer(timelineDuration, this.visibleRegion, waveformData, viewSize, disposables)

    private val selectedState = BehaviorValue(isSelected)

    // Uses the constructor's unfiltered editing mode stream
    private val selectionClips = combineWaveformClipStreams(
        uiEditingMode.flowable,
        timelineDuration.flowable,
        selectedState.flowable,
        mutedState.flowable
    )
    val selectionOverlay = DimRegionRects(visibleTimelineRegion, selectionClips, viewSize)

    init {

        // Repeats of the armed state are dropped, and skipFirstWhere receives InvertBoolean, which
        // is true for a false state. A false value clears the history before the input check, so
        // the history is cleared even with no input armed.
        disposables.add(recordingState.flowable.distinctUntilChanged().skipFirstWhere(InvertBoolean).subscribe { isRecording ->
            if (!isRecording) {
                WaveformHistoryUtils.clearWaveformHistory(waveformHistoryPair)
            }
            // Without an armed input neither recording path runs.
            if (!armedInput.value.isPresent) return@subscribe
            when {
                isRecording -> startRecording()
                else -> stopRecording()
            }
        })

        // Any editor message counts as a save and clears the history.
        disposables.add(projectOperationTracker.messages.subscribe {
            saveProject()
        })

        // Undo steps the history back first; the committed list is then reloaded from it so the
        // layers redraw.
        disposables.add(projectOperationTracker.refreshSignal.subscribe {
            WaveformHistoryUtils.undoWaveformHistory(waveformHistoryPair)
            this@RecordingWaveformPresenter.trackClips.setValue(waveformHistoryPair.currentWaveformList)
        })
    }

    /**
     * Stops the frame clocks of the three layers; dispose calls this before its disposed check.
     */
    private fun disposeWaveformStates() {
        primaryWaveformLayer.stopFrameClock()
        secondaryWaveformLayer.stopFrameClock()
        selectedWaveformLayer.stopFrameClock()
    }

    /**
     * Edits a mutable copy of the committed samples, publishes it, then pushes it as one history
     * entry. This lets each trim, duplicate or take be undone in one step through refreshSignal.
     */
    private fun applyClipEdit(action: (MutableList<WaveformSample>) -> Unit) {
        val waveform = trackClips.value.toMutableWaveformData()
        action(waveform)
        trackClips.setValue(waveform)
        WaveformHistoryUtils.pushWaveformData(waveformHistoryPair, waveform)
    }

    private fun startRecording() {
        // An empty input or out-of-range index is reported through zerror and leaves all state
        // unchanged.
        val inputIndex = armedInput.value.getOrNull() ?: run {
            zerror("Cannot record when armedInput is null")
            return
        }
        val waveformModel = recordingWaveformModelsByInput.getOrNull(inputIndex) ?: run {
            zerror("inputIndex for non-existent recordingWaveformModelsByInput")
            return
        }
        // When checkCondition yields null, a leftover subscription is disposed before being
        // replaced, so an old source cannot keep writing to clips.
        checkCondition(recordingDisposable == null, "Recording waveform model disposable was not null on record start") ?: run {
            recordingDisposable?.dispose()
        }
        recordingDisposable = CompositeDisposable()

        // Each change of the source replaces clips with the source's full points list.
        recordingDisposable?.add(waveformModel.changes.subscribe {
            clips.setValue(waveformModel.points)
        })
        recordingFlag.setValue(true)
    }

    private fun createWaveformLayer(
        viewModel: ReadableValue<List<WaveformSample>>,
        muted: ReadableValue<Boolean>,
        timelineDuration: ReadableValue<Float>
    ) = WaveformPresenter(
        timelineDuration,
        viewModel.flowable,
        outputLevel,
        disposables, isRecordingStream, inputLevel,
        muted,
        viewSize,
        projectUIModel.isHighlighted
    )

    /**
     * Order matters: the take is merged while clips still holds it, and clearing clips first would
     * commit nothing.
     */
    private fun stopRecording() {
        applyClipEdit { it.merge(clips.value) }

        recordingFlag.setValue(false)
        recordingDisposable?.dispose()
        recordingDisposable = null
        clips.setValue(listOf())
    }

    /**
     * Counts only committed samples; a take still in progress does not count.
     */
    fun hasClips(): Boolean {
        return !trackClipsCopy.value.isEmpty()
    }

    fun setArmedInput(index: Int?) {
        armedInput.setValue(Optional.ofNullable(index))
    }

    fun setMuted(muted: Boolean) {
        mutedState.setValue(muted)
    }

    fun setSelected(selected: Boolean) {
        selectedState.setValue(selected)
    }

    fun trimTrack(trackTrimInfo: MultitrackEditor.TrackTrimInfo) {
        applyClipEdit(TrackTrimAction(trackTrimInfo))
    }

    fun duplicateTracks(tracksDuplicateInfo: MultitrackEditor.TracksDuplicateInfo) {
        applyClipEdit(TracksDuplicateAction(tracksDuplicateInfo))
    }

    /**
     * Replaces any earlier source, so only the latest flowable feeds viewSize.
     */
    fun bindViewSize(viewSize: Flowable<Size>) {
        viewSizeSubscription?.dispose()
        viewSizeSubscription = viewSize.subscribe {
            this.viewSize.setValue(it)
        }
    }

    private fun combineWaveformClipStreams(
        editAction: Flowable<Optional<EditAction>>,
        projectDuration: Flowable<Float>,
        isTrackSelected: Flowable<Boolean>,
        isTrackMuted: Flowable<Boolean>
    ): ReadableValue<List<TimelineRegion>> {
        // Starts as an empty list. Dim regions are rebuilt whenever any input emits; repeated
        // selected or muted values and repeated results are dropped.
        return ObservableValue(listOf(), Flowable.combineLatest(
            editAction, projectDuration,
            isTrackSelected.distinctUntilChanged(),
            isTrackMuted.distinctUntilChanged(),
            WaveformStateCombiner()
        ).distinctUntilChanged())
    }

    /**
     * Frame clocks stop on every call; the subscriptions are released only while some of them are
     * still live.
     */
    override fun dispose() {
        disposeWaveformStates()
        if (!isDisposed()) {
            viewSizeSubscription?.dispose()
            recordingDisposable?.dispose()
            recordingDisposable = null
            disposables.dispose()
        }
    }

    /**
     * A null subscription or recording disposable counts as disposed.
     */
    override fun isDisposed(): Boolean {
        return viewSizeSubscription?.isDisposed != false &&
                disposables.isDisposed &&
                recordingDisposable?.isDisposed != false
    }

    /**
     * Also runs for each editor message; clearing history means undo cannot step back past this
     * point.
     */
    fun saveProject() {
        WaveformHistoryUtils.clearWaveformHistory(waveformHistoryPair)
    }

    private companion object {

        /**
         * Predicate for skipFirstWhere; true for false values.
         */
        private object InvertBoolean : (Boolean) -> Boolean {
            override fun invoke(value: Boolean): Boolean {
                return !value
            }
        }

        private object EditingModeEqualityPredicate : Predicate<Pair<Optional<EditAction>?, Optional<EditAction>>> {
            override fun test(modes: Pair<Optional<EditAction>?, Optional<EditAction>>): Boolean {
                return ModeUtils.isModeChange(modes.first, modes.second)
            }
        }

        private object EditingModeSelector : Function<Pair<Optional<EditAction>?, Optional<EditAction>>, Optional<EditAction>> {
            override fun apply(modes: Pair<Optional<EditAction>?, Optional<EditAction>>): Optional<EditAction> {
                return modes.second
            }
        }

        /**
         * The offset is truncated by toInt. With startTime 2.5 the offset is 30, so 100 samples
         * yield the last 70. A list of 30 or fewer samples yields an empty list, as does a
         * negative offset.
         */
        private object EditingModeOffsetMapper : Function<Pair<List<WaveformSample>, Optional<EditAction>>, List<WaveformSample>> {
            override fun apply(arg: Pair<List<WaveformSample>, Optional<EditAction>>): List<WaveformSample> {
                val (clips, mode) = arg
                val pasteMode = mode.getOrNull() as? EditAction.Paste ?: return listOf()
                // Drop the waveform entries that lie before the pasted region's start
                val offset = (pasteMode.copiedRegion.startTime * 12).toInt()
                return if (offset in clips.indices) clips.subList(offset, clips.size) else listOf()
            }
        }

        /**
         * Adapts EditRegionFactory.createRegions to combineLatest, passing duration, muted, action
         * and selected in that order.
         */
        private class WaveformStateCombiner : Function4<Optional<EditAction>, Float, Boolean, Boolean, List<TimelineRegion>> {
            override fun apply(editAction: Optional<EditAction>, projectDuration: Float, isSelected: Boolean, isMuted: Boolean): List<TimelineRegion> {
                return EditRegionFactory.createRegions(projectDuration, isMuted, editAction, isSelected)
            }
        }

        /**
         * TrackTrimAction and TracksDuplicateAction wrap the trim and duplicate extensions as
         * edits for applyClipEdit.
         */
        private class TrackTrimAction(
            private val trackTrimInfo: MultitrackEditor.TrackTrimInfo
        ) : (MutableList<WaveformSample>) -> Unit {
            override fun invoke(waveform: MutableList<WaveformSample>) {
                waveform.trim(trackTrimInfo)
            }
        }

        private class TracksDuplicateAction(
            private val tracksDuplicateInfo: MultitrackEditor.TracksDuplicateInfo
        ) : (MutableList<WaveformSample>) -> Unit {
            override fun invoke(waveform: MutableList<WaveformSample>) {
                waveform.duplicate(tracksDuplicateInfo)
            }
        }
    }
}
