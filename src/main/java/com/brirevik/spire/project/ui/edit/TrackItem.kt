/*
 * Describes the per-track data a row reads: fixed identity values, LiveData streams, readable
 * values and a paste animation event. Derived flags combine these. A track exists when it has a
 * name, and recording is enabled only when an input channel is armed and the recording state is
 * true. removeAllObservers detaches one lifecycle owner from every LiveData the interface declares
 * and clears the animation event's observer, so a row can be unbound.
 */
package com.brirevik.spire.project.ui.edit

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.factory.RecordingWaveformPresenter
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.h.rx.ReadableValue
import java.util.Optional

interface TrackItem {

    val trackIcon: TrackIcon

    val armedInputChannel: LiveData<Int?>

    val trackName: String?

    val waveformViewModel: RecordingWaveformPresenter

    val trackNumber: Int

    val trackIndex: Int

    val trackAudio: LiveData<LevelMeterData>

    val recordingState: LiveData<Boolean>

    val recordingAfterDelay: LiveData<Boolean>

    val editingModeLive: LiveData<Boolean>

    val recordingLiveData: LiveData<Boolean>

    val pasteModeArmed: LiveData<Boolean>

    val inputSelectionEnabled: LiveData<Boolean>

    val selectedState: LiveData<Boolean>

    val pasteModeUiDataLive: LiveData<PasteModeUiData?>

    val selectionModeState: LiveData<Boolean>

    val emptyTrackHintVisible: LiveData<Boolean>

    val trackStatus: LiveData<TrackDisplayState>

    val pasteModeUiAnimation: LiveEvent<Optional<PasteModeUiAnimationData>>

    val isMuted: ReadableValue<Boolean>

    val isInSelectionMode: ReadableValue<Boolean>

    val trackColor: Int

    /**
     * Existence rests only on trackName being non-null, not on any other field.
     */
    val isExistingTrack: Boolean
        get() = trackName != null

    /**
     * Input counts as available whenever an input channel is armed on the track.
     */
    val isInputAvailable: Boolean
        get() = armedInputChannel.value != null

    /**
     * True only when an input is armed and recordingState holds true. A null recording value counts
     * as false.
     */
    val isRecordingEnabled: Boolean
        get() = isInputAvailable && recordingState.value == true

    fun removeAllObservers(lifecycleOwner: LifecycleOwner) {

        listOf(
                armedInputChannel,
                trackAudio,
                recordingState,
                recordingAfterDelay,
                editingModeLive,
                recordingLiveData,
                pasteModeArmed,
                inputSelectionEnabled,
                selectedState,
                selectionModeState,
                emptyTrackHintVisible,
                trackStatus,
                pasteModeUiDataLive
        ).forEach {
            // LiveData.removeObservers drops only observers registered with this owner; observers
            // of other owners stay attached.
            it.removeObservers(lifecycleOwner)
        }

        // The animation event is a LiveEvent rather than LiveData, so it is cleared through its
        // own call outside the loop.
        pasteModeUiAnimation.removeObserver()
    }

    companion object

}
