/*
 * Wraps the native multitrack library in both directions. Kotlin calls the external methods to
 * control playback and per-track gain, mute, pan and stereoize. Native code calls back with
 * transport state and playhead position, and these are republished as read-only observable values.
 * The library loads when the companion object is initialized.
 */
package com.brirevik.spire.audio.engine.nativewrapper

import androidx.annotation.Keep
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.TransportState

@Keep
class MultitrackController {

    private companion object {
        init {
            System.loadLibrary("hook-lib")
        }
    }

    /** Native library methods to control multitrack playback */
    external fun play(): Boolean

    external fun stop(): Boolean

    external fun pause(): Boolean

    external fun seek(timeInSeconds: Float): Boolean

    external fun setTrackGainDB(trackIndex: Int, gainDB: Float): Boolean

    external fun setTrackMute(trackIndex : Int, mute : Boolean): Boolean

    external fun setTrackPan(trackIndex : Int, pan : Float): Boolean

    external fun setTrackStereoize(trackIndex: Int, stereoize: Boolean): Boolean

    /**
     * Starts as STOPPED until the native side reports a state, and only onTransportStateChanged
     * updates it.
     */
    private val _transportState = BehaviorValue<TransportState>(TransportState.STOPPED)
    var transportState: ReadableValue<TransportState> = _transportState

    @Keep
    fun onTransportStateChanged(transportState: Int) {
        val stateValues = TransportState.values()
        // An ordinal outside the enum's range leaves the previous state in place and is reported
        // through zerror.
        if (transportState in stateValues.indices) {
            _transportState.value = stateValues[transportState]
            return
        }
        zerror("Invalid TransportState value")
    }

    private val _playheadSeconds = BehaviorValue<Float>(0f)
    var playheadSeconds: ReadableValue<Float> = _playheadSeconds

    /**
     * Marked Keep so code shrinking does not remove or rename this method, since native code calls
     * it.
     */
    @Keep
    fun onPlayheadSecondsChanged(playheadSeconds: Float) {
        _playheadSeconds.value = playheadSeconds
    }
}
