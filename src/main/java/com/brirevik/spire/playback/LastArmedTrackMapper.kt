/*
 * Maps a list of armed tracks to an Optional that holds its last element. lastArmedTrackStream
 * uses it.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.functions.Function
import java.util.Optional

internal object LastArmedTrackMapper : Function<List<ArmedTrack>, Optional<ArmedTrack>> {

    override fun apply(it: List<ArmedTrack>): Optional<ArmedTrack> {
        // lastOrNull makes an empty list give Optional.empty instead of throwing.
        val lastArmed = it.lastOrNull()
        return if (lastArmed != null) {
            Optional.of<ArmedTrack>(lastArmed)
        } else {
            Optional.empty<ArmedTrack>()
        }
    }
}
