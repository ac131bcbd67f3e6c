package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.combineLatestWithoutReacting
import com.brirevik.spire.common.extensions.mostRecentOrDefault
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.nativewrapper.ArmingState
import com.brirevik.spire.remote.data.ArmedTrack
import java.util.Optional

/**
 * Builds a fresh ArmingState from current values; with no inputs received yet, numInputs is 0.
 */
fun RecordingStateProvider.getArmingState(projectModel: ProjectState2): ArmingState {
    val inputCount = availableInputs.mostRecentOrDefault(emptyList()).size
    val trackCount = projectModel.tempo.value.toInt()
    // Ordered by input, not arming order: inputs 2 and 0 give the track on input 0 first.
    val armedTrackIndices = armedTracks.value.sortedBy { it.inputIndex }.map { it.track }
    return ArmingState().apply {
        numInputs = inputCount
        numActiveTracks = trackCount
        this.armedTrackIndices = armedTrackIndices.toIntArray()
    }
}

val RecordingStateProvider.lastArmedTrackStream: g.b.g_2<Optional<ArmedTrack>>
    get() =
        armedTracks.flowable
                .J(LastArmedTrackMapper)

/**
 * Emits armed track numbers only while the transport is RECORDING, otherwise an empty list.
 */
val RecordingStateProvider.currentlyRecordingTrackIndexesStream: g.b.g_2<List<Int>>
    get() =
        transportState2.flowable
                .combineLatestWithoutReacting(armedTracks.flowable)
                .J(RecordingTrackIndexesMapper)

/**
 * Holds an empty list until armedTracks first emits.
 */
val RecordingStateProvider.armedTrackIndices: ObservableValue<List<Int>>
    get() = ObservableValue(
            listOf(),
            armedTracks.flowable.J {
                it.map(ArmedTrack::track)
            })

/**
 * Holds false until undoRedoState first emits.
 */
val RecordingStateProvider.isUndoOrRedoEnabled: ObservableValue<Boolean>
    get() = ObservableValue(
            false,
            undoRedoState.J(UndoRedoEnabledFilter)
    )
