/*
 * Extension members that derive recording data from a RecordingStateProvider. They build a
 * snapshot ArmingState for a project, plus streams of the last armed track, the tracks now
 * recording, the armed track indices and whether undo or redo is possible. Each getter builds a
 * new stream on every access.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.combineLatestWithoutReacting
import com.brirevik.spire.common.extensions.mostRecentOrDefault
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.project.nativewrapper.ArmingState
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.Flowable
import java.util.Optional

fun RecordingStateProvider.getArmingState(projectModel: ProjectState2): ArmingState {
    val inputCount = availableInputs.mostRecentOrDefault(emptyList()).size
    val trackCount = projectModel.trackCount.value
    // Sorting by inputChannel puts the indices in input order. For example, tracks (index 4, input
    // 1) and (index 2, input 0) give [2, 4].
    val armedTrackIndices = armedTracks.value.sortedBy { it.inputChannel }.map { it.trackIndex }
    return ArmingState().apply {
        numInputs = inputCount
        numActiveTracks = trackCount
        this.armedTrackIndices = armedTrackIndices.toIntArray()
    }
}

val RecordingStateProvider.lastArmedTrackStream: Flowable<Optional<ArmedTrack>>
    get() =
        armedTracks.flowable
                .map(LastArmedTrackMapper)

val RecordingStateProvider.currentlyRecordingTrackIndexesStream: Flowable<List<Int>>
    get() =
        transportState2.flowable
                .combineLatestWithoutReacting(armedTracks.flowable)
                .map(RecordingTrackIndexesMapper)

/**
 * Holds an empty list until armedTracks emits.
 */
val RecordingStateProvider.armedTrackIndices: ObservableValue<List<Int>>
    get() = ObservableValue(
            listOf(),
            armedTracks.flowable.map {
                it.map(ArmedTrack::trackIndex)
            })

/**
 * Holds false until undoRedoState emits.
 */
val RecordingStateProvider.isUndoOrRedoEnabled: ObservableValue<Boolean>
    get() = ObservableValue(
            false,
            undoRedoState.map(UndoRedoEnabledFilter)
    )
