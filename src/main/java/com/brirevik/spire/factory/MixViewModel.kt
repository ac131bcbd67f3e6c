/*
 * Drives the mix pad from the project's per-track models. BehaviorProcessor selected holds the
 * chosen track index (starting at 0); switchMap follows that track's model for the mute, stereoize
 * and button state. A fixed block of trackCount LiveData per property feeds each pad slot. Drags
 * and toggles read the selected index and the current track model, write gain/pan and mute to
 * trackStateStore first, then send the same values to AudioEngineControl. A drag is ignored while
 * the multitrack editor is trimming, and every action returns early when the selected index has no
 * track.
 */
package com.brirevik.spire.factory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.toLiveData
import com.brirevik.spire.R
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.project.manager.MultitrackEditor
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.TrackModel
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.project.utils.FaderScaleConverter
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.processors.BehaviorProcessor
import java.util.Optional
import javax.inject.Inject

/**
 * The MIX page (MixFragment): one pad node per track (x = pan, y = gain), its lane color, icon and
 * opacity (dimmed when muted), and mute/stereoize of the selected track. Changes go to the engine
 * (AudioEngineControl) and, for gain/pan and mute, optimistically to the project's TrackStateStore.
 * Built by ApplicationServicesFactory, in its argument order.
 */
class MixViewModel @Inject constructor(
    application: Application,
    currentProjectProvider: CurrentProjectProvider,
    private val recordingStateProvider: RecordingStateProvider,
    private val audioEngineControl: AudioEngineControl,
    private val multitrackEditor: MultitrackEditor
) : AndroidViewModel(application) {

    /**
     * Sizes every per-track list below; a track beyond index 7 gets no slot.
     */
    val trackCount = 8
    private val project = currentProjectProvider.getCurrentOrEmptyProject()
    private val trackColors = application.resources.getIntArray(R.array.track_colors)
    private val models = project.playheadState
    private val selected = BehaviorProcessor.createDefault(0)
    /**
     * switchMap drops the previous track's stream when the selection changes.
     */
    private val selectedModel: Flowable<Optional<TrackModel>> = selected.switchMap { models.observeTrackModel(it) }
    /**
     * startWith puts the current count first, so counts are known before the first model update.
     */
    private val tracks: Flowable<Int> = models.observeTrackModels().map { it.size }.startWith(models.getTrackModels().size)

    val visibleNodes: LiveData<Int> = tracks.distinctUntilChanged().toLiveData()
    val selectedIndex: LiveData<Int> = selected.toLiveData()
    /**
     * An absent selected model reads as false, and so does muted below.
     */
    val stereoized: LiveData<Boolean> = selectedModel.map { it.map(ActiveTrackFilter).orElse(false) }.toLiveData()
    val muted: LiveData<Boolean> = selectedModel.map { m -> m.map(RecordingTrackFilter).orElse(false) }.toLiveData()
    /**
     * The buttons are on only while a track is selected and nothing is recording.
     */
    val buttonsEnabled: LiveData<Boolean> = Flowable.combineLatest(selectedModel, recordingStateProvider.isRecording.flowable,
        BiFunction<Optional<TrackModel>, Boolean, Boolean> { m, recording -> m.isPresent && !recording }).toLiveData()
    /**
     * This and bananaPeelVisible are exact opposites of the track count check.
     */
    val controlsEnabled: LiveData<Boolean> = tracks.map { it > 0 }.distinctUntilChanged().toLiveData()
    /** The hint shown on an empty project (no track to mix yet). */
    val bananaPeelVisible: LiveData<Boolean> = tracks.map { it == 0 }.distinctUntilChanged().toLiveData()

    /**
     * Slot i emits only while track i exists; with no track it posts nothing and keeps its last
     * value.
     */
    private fun <T : Any> perTrack(map: (TrackModel) -> T): List<LiveData<T>> = List(trackCount) { i ->
        models.observeTrackModel(i).filter { it.isPresent }.map { map(it.get()) }.toLiveData()
    }

    /**
     * A color index outside the array falls back to the first color.
     */
    val trackLanes: List<LiveData<Int>> = perTrack { trackColors.getOrElse(it.colorIndex) { trackColors[0] } }
    val trackOpacities: List<LiveData<Float>> = perTrack(TrackGainMapper)
    val nodePositions = perTrack(TrackPointMapper)
    val trackEnabled: List<LiveData<Boolean>> = perTrack(ActiveTrackFilter)
    /**
     * Wrapped in Optional because Rx cannot carry null; null means no TrackIcon matches, or the
     * track's icon type is null.
     */
    val trackIcons: List<LiveData<TrackIcon?>> = List(trackCount) { i ->
        models.observeTrackModel(i).filter { it.isPresent }
            .map { m -> Optional.ofNullable(TrackIcon.values().firstOrNull { it.trackIcon != null && it.trackIcon == m.get().trackIconType }) }
            .toLiveData().map { it.orElse(null) }
    }

    /**
     * Null when the index is past the track count; for example, with 3 tracks, index 3 gives null.
     * blockingFirst reads the model synchronously.
     */
    private val selectedTrack: TrackModel?
        get() = (selected.value ?: 0).takeIf { it < models.getTrackModels().size }
            ?.let { models.observeTrackModel(it).blockingFirst().orElse(null) }

    /**
     * Any index is accepted here; the actions check it through selectedTrack.
     */
    fun selectTrack(index: Int) = selected.onNext(index)

    /** [depth] 0..1 (bottom to top) is the gain on the fader scale, [pct] 0..1 (left to right) the pan. */
    fun dragNode(depth: Float, pct: Float) {
        val index = selected.value ?: return
        // Drags are ignored while the editor is trimming or with no track.
        if (selectedTrack == null || multitrackEditor.isTrimming.value) return
        // Clamped before conversion; for example, depth 1.2 is treated as 1.0 and pct -0.1 as 0.
        val gain = FaderScaleConverter.toDecibels(depth.coerceIn(0f, 1f))
        val pan = FaderScaleConverter.unipolarToBipolar(pct.coerceIn(0f, 1f))
        // The store is updated before the engine call, so the pad reflects the drag without
        // waiting for the engine.
        project.trackStateStore.setTrackPosition(index, gain, pan)
        audioEngineControl.setTrackGainAndPan(index, gain, pan)
    }

    fun toggleMute() {
        val index = selected.value ?: return
        // The new value is the inverse of the track's current muted flag; nothing is sent when no
        // track is selected.
        val mute = !(selectedTrack ?: return).muted
        // The new value is written to the store before the engine is told.
        project.trackStateStore.setTrackArmed(index, mute)
        audioEngineControl.setTrackMute(index, mute)
    }

    fun toggleStereoize() {
        val index = selected.value ?: return
        // The new stereoize value is the inverse of ActiveTrackFilter on the current track; only
        // the engine is updated, not the store.
        audioEngineControl.setTrackStereoize(index, !ActiveTrackFilter(selectedTrack ?: return))
    }
}
