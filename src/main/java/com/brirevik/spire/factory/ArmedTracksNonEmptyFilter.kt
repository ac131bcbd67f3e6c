/*
 * Maps a list of armed tracks to true when it holds at least one track, and to false when it is
 * empty.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.functions.Function

internal object ArmedTracksNonEmptyFilter: Function<List<ArmedTrack>, Boolean> {
    override fun apply(it: List<ArmedTrack>): Boolean {
        return it.isNotEmpty()
    }
}
