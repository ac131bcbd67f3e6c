package com.brirevik.spire.project.model

import android.content.Context
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.nativewrapper.ArmingAndColorUtils
import io.reactivex.Flowable

class TrackColorProvider(private val context: Context,
                         private val projectModel: ProjectState2,
                         private val armingAndColorUtils: ArmingAndColorUtils) {

    /**
     * Gets the color index of the track at [trackIndex].
     * A track without a track model gets the index chosen for an unrecorded track from the indices already in use.
     */

    fun getTrackColorIndex(trackIndex: Int): Int {
        val trackModels = projectModel.playheadState.getTrackModels()

        // Past the end of the track models, the native utils choose the index from all indices in
        // use. For example, with 3 models and trackIndex 5, it gets a 3-element array and 5.
        return trackModels.getOrNull(trackIndex)?.colorIndex ?: armingAndColorUtils.getTrackColorIndexForUnrecordedTrack(trackModels.map { it.colorIndex }.toIntArray(), trackIndex)
    }

    fun getColorIndexStreamForTrack(trackIndex: Int): Flowable<Int> {
        return projectModel.playheadState.observeTrackModel(trackIndex).map { maybeTrackModel ->
            if (maybeTrackModel.isPresent()) maybeTrackModel.get().colorIndex
            else getTrackColorIndex(trackIndex) // for empty slots
        }
    }

    /**
     * Gets the color from R.array.track_colors for the track at [trackIndex].
     * An index outside the array falls back to the last color.
     */

    fun getTrackColorStream(trackIndex: Int): Flowable<Int> {
        // The color array is read once per call, not per emission.
        val trackColors = context.resources.getIntArray(R.array.track_colors)
        return getColorIndexStreamForTrack(trackIndex).map { index ->

            trackColors.getOrNull(index) ?: run {
                zerror("No track color found at index " + index)
                trackColors.last()
            }
        }
    }
}
