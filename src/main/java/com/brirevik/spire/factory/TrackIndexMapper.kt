package com.brirevik.spire.factory

import com.brirevik.spire.project.model.TrackModel
import io.reactivex.functions.Function

private object TrackIndexMapper : Function<List<TrackModel>, List<Int>> {
    /**
     * Gives one colorIndex per track, in track order; no tracks give an empty list.
     */
    override fun apply(trackModels: List<TrackModel>) = MutableList(trackModels.size) { trackModels[it].colorIndex }
}
