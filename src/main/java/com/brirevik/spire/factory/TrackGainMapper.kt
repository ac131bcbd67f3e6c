/*
 * Maps a track to a gain factor of 0.25 when muted, and 1 otherwise.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.model.TrackModel

internal object TrackGainMapper : (TrackModel) -> Float {
    override fun invoke(it: TrackModel): Float = if (it.muted) 0.25F else 1F
}
