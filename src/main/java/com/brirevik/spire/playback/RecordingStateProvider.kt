/*
 * Declares the recording and playback state that callers read. Most members are ReadableValue,
 * read now through value or watched through flowable. A few are plain Flowable, which callers must
 * subscribe to or sample. RecordingStreams derives arming and recording-track data from these
 * members, and TransportStateHolder supplies the members driven by the transport.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.remote.data.AvailableInputInfo
import com.brirevik.spire.remote.data.ChainInfo
import com.brirevik.spire.remote.data.InputInstrument
import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.levelmeter.LevelMeterStreams
import io.reactivex.Flowable
import java.util.Optional

// The state that tells you if you can record, if recording is on or off, etc
interface RecordingStateProvider {
    val inputInstruments: ReadableValue<List<InputInstrument>>
    /**
     * TransportStateHolder derives this from transportState2, and it is true only while that state
     * equals RECORDING.
     */
    val isRecording: ReadableValue<Boolean>
    val inputItems: List<LevelMeterStreams>
    val isInputEnabled: ReadableValue<Boolean>
    val isRecordingArmed: ReadableValue<Boolean>
    /**
     * Order matters. getArmingState sorts by inputChannel, while lastArmedTrackStream takes the
     * last element as given.
     */
    val armedTracks: ReadableValue<List<ArmedTrack>>
    /**
     * Exposed as Flowable rather than ReadableValue, so callers such as getArmingState read it
     * through mostRecentOrDefault instead of value.
     */
    val isPlaybackEnabled: Flowable<Boolean>
    val isMonitoringEnabled: ReadableValue<Boolean>
    val isOverdubEnabled: ReadableValue<Boolean>
    val trackArmStates: Flowable<List<Boolean>>
    val isPlaying: ReadableValue<Boolean>
    val playheadFraction: ReadableValue<Float>
    val selectedTrackIndex: ReadableValue<Optional<Int>>
    /**
     * getArmingState uses only the size of the latest list, and counts zero inputs before the
     * first emission.
     */
    val availableInputs: Flowable<List<AvailableInputInfo>>
    val chains: ReadableValue<List<ChainInfo>>
    val trackMode: ReadableValue<SelectionMode>
    val remoteStatus: ReadableValue<AudioEngineMode>
    val trackLevels: Flowable<List<Float>>
    val meterLevel: ReadableValue<Float>
    val isStopped: ReadableValue<Boolean>
    /**
     * In TransportStateHolder this holds the playheadSeconds2 value captured each time isRecording
     * turns true, and starts at 0.
     */
    val recordingPlayhead: ReadableValue<Float>
    val undoRedoState: Flowable<SealedState>
    val optionalTrackStates: ReadableValue<Optional<List<Boolean>>>
    /**
     * Drives isRecording, isPlaying and currentlyRecordingTrackIndexesStream. TransportStateHolder
     * starts it at STOPPED.
     */
    val transportState2: ReadableValue<TransportState>
    val playheadSeconds2: ReadableValue<Float>
    val focusedItem: ReadableValue<Optional<TimelineRegion>>
    val selectedItem: ReadableValue<Optional<TimelineRegion>>
}
