/*
 * Tests a pair of an armed track and a transport state, ignoring the track and returning true
 * unless the state is RECORDING.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.data.ArmedTrack

internal object NotRecordingTrackPairFilter : (Pair<ArmedTrack, TransportState>) -> Boolean {
    override fun invoke(pair: Pair<ArmedTrack, TransportState>): Boolean {
        return pair.second != TransportState.RECORDING
    }
}
