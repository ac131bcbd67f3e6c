package com.brirevik.spire.factory

import com.brirevik.spire.project.model.TrackModel
import io.reactivex.functions.Function
import java.util.Optional

/**
 * The mute list is used exactly as given, and its length is not checked against the number of
 * tracks.
 */
private object TrackEnabledMapper : Function<Pair<List<TrackModel>, Optional<List<Boolean>>>, List<Boolean?>> {
    override fun apply(t: Pair<List<TrackModel>, Optional<List<Boolean>>>): List<Boolean?> {
        val (tracks, muteState) = t
        // With no mute state, every track counts as enabled, so three tracks give [true, true,
        // true].
        return when {
            muteState.isPresent -> muteState.get()
            else -> MutableList(tracks.size) { true }
        }
    }
}
