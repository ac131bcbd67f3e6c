package com.brirevik.spire.project.manager

import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.timeline.TimelineRegion
import io.reactivex.Flowable
import java.util.Optional

/**
 * Manages actions that require communication with multiple tracks.
 */
interface MultitrackEditor {
    /**
     * Stream of operations to duplicate tracks
     */
    val duplicateStream: Flowable<TracksDuplicateInfo>

    /**
     * Stream of operations to trim multiple tracks.
     */
    val multitrackTrimStream: Flowable<MultitrackTrimInfo>

    /**
     * Stream of operations to trim a given track.
     */
    val trimInfoStream: Flowable<TrimInfo>

    /**
     * Stream of messages to send.
     */
    val messages: Flowable<String>

    /**
     * Holds the information necessary to duplicate track regions.
     */
    data class TracksDuplicateInfo(
        val trackIndices: List<Int>,
        val copiedRegion: TimelineRegion,
        val pasteStartTime: Float
    )

    /**
     * Holds the information necessary to trim multiple tracks.
     */
    data class MultitrackTrimInfo(val trackIndices: List<Int>, val trackTrimInfo: TrackTrimInfo)

    /**
     * Holds the information necessary to trim a given track.
     */
    data class TrimInfo(val trackIndex: Int, val trackTrimInfo: TrackTrimInfo?)

    /**
     * Holds the start and end time of a track trim.
     */
    data class TrackTrimInfo(val startTime: Float, val endTime: Float)

    /**
     * Holds the list of selected track indices
     */
    val selectedTracks: ReadableValue<List<Int>>

    /**
     * Indicates whether or not multi-track operations are enabled
     */
    val isEnabled: ReadableValue<Boolean>

    /**
     * Indicates whether trimming is in progress.
     */
    val isTrimming: ReadableValue<Boolean>

    /**
     * Signal that a refresh is needed
     */
    val refreshSignal: Flowable<Unit>

    /**
     * Read only info of the current duplication operation, if any.
     */
    val duplicateInfo: ReadableValue<Optional<TracksDuplicateInfo>>
}
