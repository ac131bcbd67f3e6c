/*
 * Keeps a track model only when its muted flag is true.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.model.TrackModel

internal object RecordingTrackFilter : (TrackModel) -> Boolean {
    override fun invoke(trackModel: TrackModel): Boolean {
        return trackModel.muted
    }
}
