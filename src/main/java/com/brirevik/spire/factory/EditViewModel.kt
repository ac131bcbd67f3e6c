package com.brirevik.spire.factory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.analytics.events.AnalyticsEventFactory
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.di.session.remote.MasterAssistantCommandSender
import com.brirevik.spire.di.session.remote.MasterAssistantState
import com.brirevik.spire.export.internal.ImportStatusSource
import com.brirevik.spire.export.internal.ShareProcessController
import com.brirevik.spire.h.coroutine.ContextProvider
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.playback.OperationResult
import com.brirevik.spire.project.manager.EditingModeController
import com.brirevik.spire.project.manager.LocalProjectControl
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.project.model.GainParameter
import com.brirevik.spire.project.model.TrackModel
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.utils.TrimUtils
import com.brirevik.spire.remote.ConnectionState
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.timeline.TimelineRegion
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.processors.BehaviorProcessor
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.awaitFirstOrNull
import java.util.Optional
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * The EDIT page (EditFragment): one row per track with its clips; tapping a row selects the track
 * on the engine (selection mode), whose region [EditingModeController] keeps: from the playhead to
 * the project's end. Trim cuts that region out of the selected tracks (TrimUtils), duplicate copies it
 * and pastes it at the project's end (the controller's paste mode); the master assistant is bypassed
 * or engaged. Built by EditViewModelFactory, in its argument order.
 */
class EditViewModel @Inject constructor(
    application: Application,
    currentProjectProvider: CurrentProjectProvider,
    debugSettings: DebugSettings,
    importStatusSource: ImportStatusSource,
    private val audioEngineControl: AudioEngineControl,
    private val multitrackControls: MultitrackControls,
    shareProcessController: ShareProcessController,
    private val masterAssistantCommandSender: MasterAssistantCommandSender,
    masterAssistantState: MasterAssistantState,
    private val analyticsManager: AnalyticsManager,
    gainParameter: GainParameter,
    remoteRequests: RemoteRequests,
    connectionState: LiveData<ConnectionState>,
    localProjectControl: LocalProjectControl,
    contextProvider: ContextProvider,
    private val analyticsEventFactory: AnalyticsEventFactory
) : AndroidViewModel(application) {

    private val project = currentProjectProvider.getCurrentOrEmptyProject()
    private val selection = BehaviorProcessor.createDefault(emptyList<Boolean>())

    /** One row per track: its number, whether it is selected, its clips as (start, end) seconds on the timeline. */
    data class TrackRow(val index: Int, val selected: Boolean, val clips: List<Pair<Float, Float>>)

    val tracks: LiveData<List<TrackRow>> = Flowable.combineLatest(
        project.playheadState.observeTrackModels().startWith(project.playheadState.getTrackModels()), selection,
        BiFunction<List<TrackModel>, List<Boolean>, List<TrackRow>> { models, selected ->
            models.mapIndexed { i, m -> TrackRow(i, selected.getOrElse(i) { false }, m.clips.map { c ->
                c.startFrameInTimeline / FRAMES to (c.startFrameInTimeline + c.endFrameInFile - c.startFrameInFile) / FRAMES }) }
        }).toLiveData()
    val editEnabled: LiveData<Boolean> = selection.map { it.contains(true) }.toLiveData()
    val masterAssistantBypassed: LiveData<Boolean> = masterAssistantState.bypassed.flowable.toLiveData()

    /** Set after construction (members injection): the edit's region, in selection and paste mode. */
    @Inject lateinit var editingModeController: EditingModeController

    private fun Optional<EditAction>.selectedRegion() = (getOrNull() as? EditAction.Selection)?.selectedRegion

    /** The region trim cuts while tracks are selected. */
    val trimRegion: LiveData<Optional<TimelineRegion>> by lazy {
        editingModeController.uiEditingModeState.flowable.map { Optional.ofNullable(it.selectedRegion()) }.toLiveData()
    }

    /** Selects or deselects track [index], entering selection mode first. */
    fun selectTrack(index: Int) {
        viewModelScope.launch {
            val armed = (audioEngineControl.enterSelectionMode() as? OperationResult.Success)?.data ?: return@launch
            val current = selection.value!!.takeIf { it.size == armed.size } ?: armed
            val next = current.mapIndexed { i, s -> if (i == index) !s else s }
            if (audioEngineControl.setTrackSelection(next) is OperationResult.Success) selection.onNext(next)
        }
    }

    /** Cuts the selected region out of the selected tracks; they stay selected. */
    fun trim() {
        val region = editingModeController.uiEditingModeState.value.selectedRegion() ?: return
        viewModelScope.launch {
            TrimUtils.trimSelectedTracks(multitrackControls, audioEngineControl, region, project, analyticsManager, analyticsEventFactory)
        }
    }

    /** Pastes the selected region at the project's end (paste mode), then leaves editing mode. */
    fun duplicate() {
        viewModelScope.launch {
            editingModeController.waitForEngineReady()
            editingModeController.uiEditingModeState.flowable.filter { it.getOrNull() is EditAction.Paste }
                .firstElement().timeout(5, TimeUnit.SECONDS).onErrorComplete().toObservable().awaitFirstOrNull()
            editingModeController.pasteSelectedRegion()
            editingModeController.flushChanges()
            selection.onNext(emptyList())
        }
    }

    fun toggleMasterAssistant() {
        masterAssistantCommandSender.sendSetBypassed(masterAssistantBypassed.value != true) { }
    }

    private companion object {
        const val FRAMES = 48_000f
    }
}
