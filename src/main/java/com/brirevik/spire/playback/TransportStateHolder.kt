/*
 * Base for multitrack controls that owns the transport state, which starts at STOPPED. Subclasses
 * write mutableTransportState, and isRecording, isPlaying and recordingPlayhead all derive from
 * that one BehaviorValue. Initializers run in textual order, so each derived value is built after
 * the values it reads.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.map
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.TransportState

abstract class TransportStateHolder : MultitrackControls {
    protected val mutableTransportState = BehaviorValue(TransportState.STOPPED)
    override val transportState2: BehaviorValue<TransportState> = mutableTransportState
    final override val isRecording: ObservableValue<Boolean>

    init {
        // The current value seeds isRecording, so it is correct before the stream emits.
        val state = transportState2.value
        val recordingStream = transportState2.flowable
                .map(RecordingTransportMapper)
                .distinctUntilChanged()
        isRecording = ObservableValue(state == TransportState.RECORDING, recordingStream)
    }

    override val isPlaying: ReadableValue<Boolean> = transportState2.map(PlayingPredicate)
    private val isTransportStopped: ReadableValue<Boolean> = transportState2.map(StoppedPredicate)
    final override val recordingPlayhead: ObservableValue<Float>

    /**
     * This block must stay below the one that assigns isRecording, or it would read an unassigned
     * property.
     */
    init {
        // playheadSeconds2 is read at the moment recording turns on and is not subscribed to.
        recordingPlayhead = ObservableValue(0f, isRecording.flowable.filter(RecordingFilter).map {
            playheadSeconds2.value
        })
    }
}
