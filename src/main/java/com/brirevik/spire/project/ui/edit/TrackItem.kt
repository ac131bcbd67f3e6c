package com.brirevik.spire.project.ui.edit

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.factory.RecordingWaveformPresenter
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.common.broadcast.LiveEvent
import com.brirevik.spire.h.rx.ReadableValue
import java.util.Optional

/**
 * Per-track state for one row of the track list, exposed mostly as LiveData so the view holder can
 * observe it.
 */
interface TrackItem {

    val trackIcon: TrackIcon

    val volumeLevel: LiveData<Int>

    val trackName: String

    val trackModel: RecordingWaveformPresenter

    val trackNumber: Int

    val trackIndex: Int

    val audioClipLiveData: LiveData<LevelMeterData>

    val focusedLiveData: LiveData<Boolean>

    val mutedLiveData: LiveData<Boolean>

    val monitoringLiveData: LiveData<Boolean>

    val inputLiveData: LiveData<Boolean>

    val visibleLiveData: LiveData<Boolean>

    val enabledLiveData: LiveData<Boolean>

    val selectedLiveData: LiveData<Boolean>

    val pasteModeLiveData: LiveData<PasteModeUiData>

    val soloedLiveData: LiveData<Boolean>

    val loadingLiveData: LiveData<Boolean>

    val editingModeLiveData: LiveData<TrackDisplayState>

    val selectedTrackStream: LiveEvent<Optional<PasteModeUiAnimationData>>

    val mutedState: ReadableValue<Boolean>

    val recordArmed: ReadableValue<Boolean>

    val colorIndex: Int

    val hasName: Boolean
        get() = trackName != null

    /**
     * Input counts as available whenever the volume level holds any value.
     */
    val isInputAvailable: Boolean
        get() = volumeLevel.value != null

    /**
     * True only when armed, input is available and soloedLiveData holds true. A null soloed value
     * counts as false.
     */
    val isRecordingEnabled: Boolean
        get() = recordArmed.value && isInputAvailable && soloedLiveData.value == true

    /**
     * Removes only observers registered by this owner. Keep the list in step with the LiveData
     * properties above.
     */
    fun removeAllObservers(lifecycleOwner: LifecycleOwner) {

        listOf(
                volumeLevel,
                audioClipLiveData,
                focusedLiveData,
                mutedLiveData,
                monitoringLiveData,
                inputLiveData,
                visibleLiveData,
                enabledLiveData,
                selectedLiveData,
                soloedLiveData,
                loadingLiveData,
                editingModeLiveData,
                pasteModeLiveData
        ).forEach {
            it.removeObservers(lifecycleOwner)
        }

        // The LiveEvent is cleared separately because it is not a LiveData.
        selectedTrackStream.removeObserver()
    }

    companion object

}
