package com.brirevik.spire.project.ui.waveform

import android.graphics.Matrix
import androidx.core.math.MathUtils
import com.brirevik.spire.common.utils.RangeUtils
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.pow

/**
 * Helper methods for scaling and drawing waveforms within the timeline.
 */
object WaveformScale
{
    // Lower end of the level mapping; levels at or below it normalize to 0.
    private val minimumDb = RangeUtils.dbToLinear(-60f)

    // Maps y to 1 - y, so level 1 draws at the top (0) and level 0 at the bottom (1) of the
    // unit-height path.
    val flipMatrix: Matrix = Matrix().apply {
        // Move origin back to normal position
        postTranslate(0f,-1f)
        // Flip waveform vertically
        postScale(1f, -1f)
    }

    /**
     *  Returns the given value limited to safe minimum values we'll use for scale operations
     */
    fun clampScale(scale: Float): Float
    {
        // Floors the scale at 5, so 2 becomes 5 and later divisions never use less.
        return max(scale, 5f)
    }

    /**
     * Returns a downsample factor to use for the given time scale.
     */
    fun downsampleFactorFor(pixelsPerPoint: Float): Int
    {
        // The result is a power of two and never below 1.
        return maxOf(2.0.pow((log2(pixelsPerPoint * 12)
            - log2(256f) + 1).toDouble()).toInt(), 1)
    }

    /** Inverse of [downsampleFactorFor]: the timeline width in pixels (12 per second) that uses [downsampleFactor]. */
    fun durationForDownsampleFactor(downsampleFactor: Int): Float = downsampleFactor * 256f / 2

    /**
     * Returns the x-coordinate that corresponds to the center of the sample at the given index
     */
    fun sampleCenterX(sampleIndex: Int): Float
    {
        // Indexes 0 and 1 give the same x: index 3 gives 4 * 128 - 1 = 511, while 0 and 1 give
        // 255.
        val normalisedIndex = maxOf(sampleIndex, 1)
        return (normalisedIndex + 1) * (256 / 2.0f) - 1.0f
    }

    fun samplesToPoints(samples: Int, pointsPerPixel: Float): Float =
        (samples.toFloat() / clampScale(pointsPerPixel))

    /**
     * Returns how wide in points the given number of waveform samples should be
     */
    fun widthForSamples(samples: Int, pointsPerPixel: Float, downsampleFactor: Int = downsampleFactorFor(pointsPerPixel)): Float {
        val widthInPoints = samplesToPoints(samples, pointsPerPixel)
        // For 1000 samples, scale 10 and factor 2: 1000 / 10 = 100, / 12 ≈ 8.33, * 2 ≈ 16.67.
        return widthInPoints / 12 * downsampleFactor
    }

    /**
     * Snaps the given x-coordinate, in screen pixels, to the appropriate point for the currently supported
     * downsampling rate.
     */
    fun snapToDownsampleStep(x: Float, width: Int, pointsPerPixel: Float): Float
    {
        val samples = width
        val scaledX = x * samplesToPoints(samples, pointsPerPixel)
        val widthForSamples = widthForSamples(samples, pointsPerPixel)
        // Rounds scaledX down to a multiple of widthForSamples; for negative x, % keeps the sign,
        // so it rounds toward zero.
        return scaledX - (scaledX % widthForSamples)
    }

    /**
     * Converts seconds to pixels.
     */
    fun secondsToPixels(seconds: Float): Float
    {
        return 12 * seconds
    }

    /**
     * Given a level value, returns a float between 0.0f and 1.0f meant to represent
     * where this value should be drawn by the UI.
     */
    fun normalizeLevel(level: Float): Float
    {
        val maximumLevel = 1.0f
        // A level equal to minimumDb maps to 0 and 1 maps to 1; anything outside is clamped on the
        // next line.
        val mappedLevel = RangeUtils.mapRange(level, minimumDb, maximumLevel, 0f, 1f)
        val normalized = MathUtils.clamp(mappedLevel, 0f, 1f)
        // Take the 0.7 power of the normalized level
        val final = normalized.pow(0.7f)
        return final
    }

}
