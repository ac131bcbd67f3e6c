/*
 * Turns the audio engine's track mode into the editing state the UI reads, and carries out paste
 * requests against the engine. The init subscription writes to editingModeSubject: NONE clears it,
 * SELECTION builds a region from the playhead to the project's end, and PASTE reuses the current
 * selection's region. Because PASTE reads the state left by SELECTION, a selection must exist
 * before paste mode is entered. The setters and pasteSelectedRegion act only when the current
 * action has the expected kind; otherwise they log an error and change nothing.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.toProperty
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.playback.OperationResult
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.Optional

class EditingModeController(
        private val audioEngineState: RecordingStateProvider,
        private val audioEngineControl: AudioEngineControl,
        private val projectModelProvider: CurrentProjectProvider,
        private val analyticsUtils: AnalyticsEventFactory,
        private val analyticsManager: AnalyticsManager
) {
    /**
     * The only writable source of editing state. It starts empty, so the UI starts in the
     * not-editing state.
     */
    private val editingModeSubject = BehaviorValue<Optional<EditAction>>(Optional.empty())

    /**
     * Provides the EditAction the UI should currently be displaying or responding to. Will be an
     * empty Optional when not editing.
     */
    val uiEditingModeState: ReadableValue<Optional<EditAction>> = editingModeSubject

    private val projectModel: ProjectState2
        get() = projectModelProvider.getCurrentOrEmptyProject()

    /**
     * Provides whether editing mode UI components should be enabled.
     */
    val editingModeEnabledState: ReadableValue<Boolean> = uiEditingModeState.flowable.map {
        // Only presence counts, and distinctUntilChanged drops repeats, so switching from
        // Selection to Paste emits nothing new here.
        it.isPresent
    }.distinctUntilChanged().toProperty(false)

    private val disposables = CompositeDisposable()

    init {
        // distinctUntilChanged keeps a repeated mode from rebuilding the action. Without it, a
        // second SELECTION emission would replace a region the user had already adjusted.
        disposables.add(audioEngineState.trackMode.flowable.distinctUntilChanged().subscribe {
            when (it) {
                null -> zerror("Editing mode was unexpectedly null")
                SelectionMode.NONE -> {
                    editingModeSubject.value = Optional.empty()
                }
                SelectionMode.SELECTION -> {
                    val playheadTime = audioEngineState.playheadSeconds2.value
                    val projectDuration = projectModel.durationSeconds.value

                    // Example: a playhead at 12.5 and a duration of 40.0 give
                    // TimelineRegion(12.5f, 40.0f).
                    val newSelection = TimelineRegion(playheadTime.toFloat(), projectDuration.toFloat())
                    editingModeSubject.value = Optional.of(EditAction.Selection(newSelection))
                }
                SelectionMode.PASTE -> {
                    // Reads the state before it is overwritten. Entering PASTE from NONE finds no
                    // Selection, logs an error and leaves the state empty.
                    val selectedEditAction = uiEditingModeState.value.getOrNull() as? EditAction.Selection

                    if (selectedEditAction == null) {
                        zerror("Must be in selection mode before entering paste mode")
                        return@subscribe
                    }

                    val selectedRegion = selectedEditAction.selectedRegion
                    // The paste start defaults to the project's current duration, so a 40.0-second
                    // project starts the paste at 40.0. setPasteStartTime can move it later.
                    val pasteStartTime = projectModel.durationSeconds.value.toFloat()

                    editingModeSubject.value = Optional.of(EditAction.Paste(selectedRegion, pasteStartTime))
                }
            }
        })
    }

    private fun logPasteAnalytics(paste: EditAction.Paste, trackStates: List<Boolean>) {
        val event = analyticsUtils.buildPasteEvent(
                pasteStart = paste.pasteStartTime,
                copiedRegion = paste.copiedRegion,
                selectedTracks = trackStates,
                projectModel = projectModel)

        analyticsManager.trackEvent(event)
    }

    /**
     * Requests an update of all the input arm states.
     *
     * @see AudioEngineControl.enterSelectionMode
     */
    suspend fun refreshInputArmStates() {
        // Only delegates to the engine and suspends until the call returns.
        audioEngineControl.enterSelectionMode()
    }

    suspend fun flushChanges() {
        audioEngineControl.exitEditingMode()
    }

    suspend fun waitForEngineReady() {
        // Only delegates to the engine's enterPasteMode.
        audioEngineControl.enterPasteMode()
    }

    suspend fun pasteSelectedRegion() {
        val paste = uiEditingModeState.value.getOrNull() as? EditAction.Paste

        if (paste == null) {
            zerror("Must be in paste mode to paste selected region")
            return
        }

        // This check comes before the engine call, so when track states are missing the paste
        // itself is skipped, not only the analytics.
        val trackStates = audioEngineState.optionalTrackStates.value.getOrNull()

        if (trackStates == null) {
            zerror("Must have selected tracks to log paste analytics")
            return
        }

        val result = audioEngineControl.duplicateSelectedTracks(paste.copiedRegion, paste.pasteStartTime)

        // Any other result kind is ignored. Analytics are logged only after a confirmed success.
        if (result is OperationResult.Failed) {
            Timber.e("Failed to paste selected region. Error: ${result.error}")
        } else if (result is OperationResult.Success) {
            logPasteAnalytics(paste, trackStates)
        }
    }

    fun setPasteStartTime(startTime: Float) {
        val paste = uiEditingModeState.value.getOrNull() as? EditAction.Paste

        if (paste == null) {
            zerror("Must be in paste mode to update paste region start time")
            return
        }

        // copy keeps the copied region and replaces only the start. The UI observers see the new
        // value, but editingModeEnabledState stays true.
        editingModeSubject.value = Optional.of(paste.copy(pasteStartTime = startTime))
    }

    fun setSelectedRegion(region: TimelineRegion) {
        val selection = uiEditingModeState.value.getOrNull() as? EditAction.Selection

        if (selection == null) {
            zerror("Must be in selection mode to update selected region")
            return
        }

        // copy replaces only the region. This has no effect on the engine until a paste is
        // performed from it.
        editingModeSubject.value = Optional.of(selection.copy(selectedRegion = region))
    }
}
