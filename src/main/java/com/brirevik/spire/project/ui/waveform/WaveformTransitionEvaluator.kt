/*
 * Interpolates WaveformTransitionData for an Android animator, blending only the scale and the
 * start offset.
 */
package com.brirevik.spire.project.ui.waveform

import android.animation.TypeEvaluator
import android.graphics.Path
import com.brirevik.spire.common.utils.zerror

class WaveformTransitionEvaluator : TypeEvaluator<WaveformTransitionData> {
    override fun evaluate(fraction: Float, startValue: WaveformTransitionData?, endValue: WaveformTransitionData?)
            : WaveformTransitionData {
        // Pixels per point moves linearly, while the offset grows from 0, so fraction 0.5 with a
        // final offset of 8 gives 4.
        if (startValue != null && endValue != null) {
            // Only the horizontal transform is animated; the other values are kept from the start value.
            return startValue.copy(
                    currentPixelsPerPoint = startValue.currentPixelsPerPoint + fraction * (endValue.currentPixelsPerPoint - startValue.currentPixelsPerPoint),
                    currentStartTimeOffset = fraction * endValue.finalRegionStartTimeOffset
            )
        } else {
            // Without both values, zerror is called and a zero-scale value is returned.
            zerror("Animated start or end value unexpectedly null")
            return WaveformTransitionData(Path(), 1, 0f, 0f, 0f, 0f, 0f)
        }
    }
}
