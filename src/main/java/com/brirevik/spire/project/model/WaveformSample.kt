/*
 * A waveform sample is either silence, with amplitude 0, or a point whose amplitude is its level.
 */
package com.brirevik.spire.project.model

sealed class WaveformSample {
    object Silence : WaveformSample()
    data class Point2(val level: Float) : WaveformSample()

    val amplitude: Float
        get() = when (this) {
            Silence -> 0F
            is Point2 -> this.level
        }
}
