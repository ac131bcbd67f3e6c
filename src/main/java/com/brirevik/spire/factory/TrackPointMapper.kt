/*
 * Converts a track's pan and gain into a single PointF, as a pair of fader coordinates.
 */
package com.brirevik.spire.factory

import android.graphics.PointF
import com.brirevik.spire.project.utils.FaderScaleConverter
import com.brirevik.spire.project.model.TrackModel

internal object TrackPointMapper : (TrackModel) -> PointF {
    override fun invoke(trackModel: TrackModel): PointF {
        // The x coordinate comes from the pan through bipolarToUnipolar, and the y coordinate
        // comes from the gain in decibels through fromDecibels.
        return PointF(
            FaderScaleConverter.bipolarToUnipolar(trackModel.pan),
            FaderScaleConverter.fromDecibels(trackModel.gain)
        )
    }
}
