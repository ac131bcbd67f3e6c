/*
 * Holds one waveform's unscaled path and downsample factor, with the current and final scale and
 * start offset that WaveformTransitionEvaluator blends during an animation.
 */
package com.brirevik.spire.project.ui.waveform

import android.graphics.Path

data class WaveformTransitionData(val unscaledWaveformPath: Path,
                                  val downsampleFactor: Int,
                                  val currentPixelsPerPoint: Float,
                                  val currentStartTimeOffset: Float,
                                  val finalRegionPixelsPerPoint: Float,
                                  val finalRegionStartTimeOffset: Float,
                                  val relativeDuration: Float
)
