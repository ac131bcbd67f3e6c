/*
 * Turns a (transport state, armed tracks) pair into the indices of the tracks being recorded. That
 * is every armed track's index while RECORDING, otherwise an empty list.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.functions.Function

internal object RecordingTrackIndexesMapper : Function<Pair<TransportState, List<ArmedTrack>>, List<Int>> {

    override fun apply(pair: Pair<TransportState, List<ArmedTrack>>): List<Int> {
        val transportState = pair.first
        val armedTracks = pair.second
        // For example, armed tracks 1 and 3 give [] under PLAYING and [1, 3] under RECORDING.
        return if (transportState == TransportState.RECORDING) {
            armedTracks.map(ArmedTrack::trackIndex)
        } else {
            listOf()
        }
    }
}
