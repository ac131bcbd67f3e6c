/*
 * True when the armed track's index is strictly less than the paired count; for example, index 3
 * with count 3 gives false.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.data.ArmedTrack

internal object TrackBelowCountFilter : (Pair<ArmedTrack, Int>) -> Boolean {
    override fun invoke(pair: Pair<ArmedTrack, Int>): Boolean {
        val (track, count) = pair
        return track.trackIndex < count
    }
}
