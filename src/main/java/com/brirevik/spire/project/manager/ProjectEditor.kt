package com.brirevik.spire.project.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.brirevik.spire.common.extensions.orNull
import com.brirevik.spire.common.extensions.skipFirst
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.playback.EditorStatePresenter
import com.brirevik.spire.playback.armedTrackIndices
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.project.manager.MultitrackEditor.MultitrackTrimInfo
import com.brirevik.spire.project.manager.MultitrackEditor.TrackTrimInfo
import com.brirevik.spire.project.manager.MultitrackEditor.TracksDuplicateInfo
import com.brirevik.spire.project.manager.MultitrackEditor.TrimInfo
import com.brirevik.spire.project.model.CurrentProjectHolder
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteEventListener
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.combineLatest
import timber.log.Timber
import java.util.Optional

/**
 * Tracks editing operations on the current project: pending undo/redo, trims,
 * duplication (paste) and the finalization of a finished recording.
 */
class ProjectEditor(
    audioEngineState: EditorStatePresenter,
    concreteProjectModelProvider: CurrentProjectHolder,
    connectionState: LiveData<ConnectionState>
) : MultitrackEditor, RemoteEventListener {

    /**
     * Indices of armed tracks, so [false, true, true] becomes [1, 2]. Null until the engine first
     * reports a present armed list. An empty report keeps the last value.
     */
    private var selectedTrackIndices: List<Int>? = null

    /**
     * Waits for the current project to signal the end of a pending undo or redo.
     */
    private var undoSubscription: Disposable? = null

    private val audioEngineState: EditorStatePresenter

    private val projectModelProvider: CurrentProjectHolder

    /**
     * Indicates whether an undo or redo is pending.
     */
    override val isTrimming = BehaviorValue(false)

    /**
     * Holds the details of a pending paste; empty when no paste is pending.
     */
    override val duplicateInfo = BehaviorValue<Optional<TracksDuplicateInfo>>(Optional.empty())

    private val finalizePasteSubject = PublishProcessor.create<Unit>()

    /**
     * Emits each time [setFinalizing] is called.
     */
    override val refreshSignal: Flowable<Unit> = finalizePasteSubject

    /**
     * Streams the message of track selection.
     */
    private val trackIdSubject = PublishProcessor.create<String>()

    /**
     * Streams the selection of a track.
     */
    override val messages: Flowable<String> = trackIdSubject

    /**
     * Streams the trim notifications of a track.
     */
    private val trimInfoSubject = PublishProcessor.create<TrimInfo>()

    /**
     * Streams notification about trim operations.
     */
    override val trimInfoStream: Flowable<TrimInfo> = trimInfoSubject

    /**
     * Streams the trim notifications.
     */
    private val multitrackTrimSubject = PublishProcessor.create<MultitrackTrimInfo>()

    /**
     * Streams grouped trim notifications.
     */
    override val multitrackTrimStream: Flowable<MultitrackTrimInfo> = multitrackTrimSubject

    /**
     * Streams the trigger to perform the duplication (paste) operation.
     */
    private val duplicateInfoSubject = PublishProcessor.create<TracksDuplicateInfo>()

    /**
     * Streams triggers to perform the duplication (paste) operation.
     */
    override val duplicateStream: Flowable<TracksDuplicateInfo> = duplicateInfoSubject

    // Armed track indices, read each time the engine reports true
    private val selectedTracksStream: Flowable<List<Int>> = audioEngineState.isRecording.flowable.filter { it }.map {
        // Read once each time recording turns true, so arming changes during a recording do not
        // reach [selectedTracks] until the next start. combineLatest waits for every source, so
        // [selectedTracks] keeps its initial empty list until recording first starts.
        audioEngineState.armedTrackIndices.value
    }

    /**
     * Indicates whether a finished recording is being finalized.
     */
    override val isEnabled = BehaviorValue(false)

    /**
     * Armed track indices while recording or finalizing a recording; empty otherwise.
     */
    override val selectedTracks = ObservableValue<List<Int>>(
        listOf(),
        audioEngineState.isRecording.flowable
            .combineLatest(isEnabled.flowable)
            .map { it.first || it.second }
            .combineLatest(selectedTracksStream)
            .map { if (it.first) it.second else listOf() }
    )

    private val disposables = CompositeDisposable()

    init {
        this.audioEngineState = audioEngineState
        this.projectModelProvider = concreteProjectModelProvider

        // Finalizing starts when the engine state turns false after the first emission
        disposables.add(
            audioEngineState.isRecordingArmed.flowable
                .distinctUntilChanged()
                .skipFirst()
                .filter { !it }
                .subscribe {
                    // Reached only on a change to false. distinctUntilChanged drops repeats and
                    // skipFirst drops the initial value, so a state that starts out false does not
                    // start finalizing.
                    Timber.d("Started finalizing recording")
                    isEnabled.setValue(true)
                })

        // switchMap drops the previous project's signal, so only a playhead reset of the latest
        // present project ends finalizing.
        disposables.add(concreteProjectModelProvider.currentProject.flowable
            .filter { it.isPresent }
            .switchMap { it.get().playheadResetSignal }
            .subscribe {
                Timber.d("Finished finalizing recording")
                isEnabled.setValue(false)
            })

        disposables.add(concreteProjectModelProvider.currentProject.flowable
            .filter { it.isPresent }
            .switchMap { it.get().saveSignal }
            .filter { duplicateInfo.value.isPresent }
            .subscribe {
                // Only a save while a paste is pending clears it. Other saves pass through without
                // effect.
                Timber.d("Finalized paste")
                clearDuplicateInfo()
            })

        // Signals when armed tracks change
        disposables.add(audioEngineState.optionalTrackStates.flowable.subscribe { optional ->
            optional.orNull()?.let { armed ->
                selectedTrackIndices = armed
                    .mapIndexed { index, isArmed -> if (isArmed) index else null }
                    .filterNotNull()
            }
        })

        connectionState.observeForever(object : Observer<ConnectionState> {
            override fun onChanged(t: ConnectionState) {
                // Only a disconnect clears both flags. Other connection states leave them
                // unchanged.
                if (t is ConnectionState.Disconnected) {
                    resetRecordingFlags()
                }
            }
        })
    }

    private fun resetRecordingFlags() {
        isTrimming.setValue(false)
        isEnabled.setValue(false)
    }

    /**
     * Stores the details of a pending paste.
     */
    fun setTracksDuplicateInfo(tracksDuplicateInfo: TracksDuplicateInfo) {
        val optional = Optional.of(tracksDuplicateInfo)
        duplicateInfo.setValue(optional)
    }

    /**
     * Sets the tempo of the current project.
     */
    fun setTempo(tempo: Float) {
        val model = projectModelProvider.getCurrentProject2().orNull()
        if (model == null) {
            zerror("Tempo set without any project loaded")
            return
        }
        // toInt truncates toward zero, so 120.9 becomes 120.
        model.tempo.setValue(tempo.toInt())
    }

    /**
     * Sets the time signature of the current project
     */
    fun setTimeSignature(timeSignature: TimeSignature) {
        val model = projectModelProvider.getCurrentProject2().orNull()
        if (model == null) {
            zerror("Time signature set without any project loaded")
            return
        }
        model.timeSignature.setValue(timeSignature)
    }

    /**
     * Sets whether the metronome is enabled for the current project
     */
    fun setMetronomeEnabled(metronomeEnabled: Boolean) {
        val model = projectModelProvider.getCurrentProject2().orNull()
        if (model == null) {
            zerror("Metronome enabled state changed without any project loaded")
            return
        }
        model.isMetronomeOn.setValue(metronomeEnabled)
    }

    /**
     * Occurs when a track is selected, which changes the messages stream.
     */
    fun selectTrack(trackId: String) {
        trackIdSubject.onNext(trackId)
    }

    /**
     * Occurs when the paste operation is triggered, which changes the duplicate stream.
     */
    fun duplicateTracks(tracksDuplicateInfo: TracksDuplicateInfo) {
        duplicateInfoSubject.onNext(tracksDuplicateInfo)
    }

    /**
     * Emits a trim of the selected tracks on the multitrack trim stream.
     */
    fun trimTracks(trackTrimInfo: TrackTrimInfo) {
        // Null means no armed list has been reported yet, and then nothing is emitted. An empty
        // list still emits a trim with no indices.
        selectedTrackIndices?.let {
            multitrackTrimSubject.onNext(MultitrackTrimInfo(it, trackTrimInfo))
        } ?: zerror("Should have selected tracks on trim")
    }

    /**
     * Marks an undo or redo as pending until the current project signals completion.
     */
    fun trackUndoRedo() {
        // A second call while one is pending is ignored, so the first operation keeps its
        // completion subscription.
        if (isTrimming.value) {
            Timber.w("Tried to track an undo or redo while an undo or redo was already pending")
            return
        }

        // Unsubscribe from the previous subscription
        undoSubscription?.dispose()

        val model = projectModelProvider.currentProject.value
        if (!model.isPresent) {
            zerror("Can't track an undo or redo without a current project")
            return
        }

        isTrimming.setValue(true)
        // take(1) clears the flag on the first playhead reset after this call only, then ends the
        // subscription.
        undoSubscription = model.get().playheadResetSignal.take(1).subscribe { isTrimming.setValue(false) }
    }

    /**
     * Emits on the refresh signal; clears the pending undo or redo unless [finalizing] is set.
     */
    fun setFinalizing(finalizing: Boolean) {
        // With finalizing set, the pending undo or redo stays marked, but the refresh signal is
        // emitted either way.
        if (!finalizing) {
            isTrimming.setValue(false)
        }
        finalizePasteSubject.onNext(Unit)
    }

    /**
     * Clears any duplicate details.
     */
    fun clearDuplicateInfo() {
        val optional = Optional.empty<TracksDuplicateInfo>()
        duplicateInfo.setValue(optional)
    }
}
