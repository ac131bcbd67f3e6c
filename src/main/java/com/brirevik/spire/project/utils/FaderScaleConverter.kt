package com.brirevik.spire.project.utils

import androidx.core.math.MathUtils
import com.brirevik.spire.common.utils.RangeUtils
import kotlin.math.max
import kotlin.math.pow

/**
 * Utility to map between our audio volume and fader scale.
 */
object FaderScaleConverter {

    /**
     * The fader position that maps to 0 dB.
     */
    private const val GOLDEN_RATIO = 0.61803398874989484820458683436563f

    /** From a bipolar [-1..1] value, return unipolar [0..1] */
    fun bipolarToUnipolar(bipolar: Float): Float {
        val clipped = MathUtils.clamp(bipolar, -1f, 1f)
        // Example: bipolar 0 gives 0.5, and -1 gives 0.
        return RangeUtils.mapRange(clipped, -1f, 1f, 0f, 1f)
    }

    /** From a unipolar [0..1] value, return bipolar [-1..1] */
    fun unipolarToBipolar(unipolar: Float): Float {
        val clipped = MathUtils.clamp(unipolar, 0f, 1f)
        return RangeUtils.mapRange(clipped, 0f, 1f, -1f, 1f)
    }

    /**
     * Maps a fader position (0f to 1f) to a volume in decibels (-400dB to +6dB).
     * Positions from the golden ratio upwards map linearly to 0dB..+6dB,
     * lower positions follow a fourth-power curve.
     */
    fun toDecibels(faderValue: Float): Float {
        val clipped = MathUtils.clamp(faderValue, 0f, 1f)
        return with(RangeUtils) {
            if (clipped >= GOLDEN_RATIO) {
                // .618 to 1.0 maps to 0dB to +6dB
                mapRange(clipped, GOLDEN_RATIO, 1f, 0f, 6f)
            } else {
                // 0.0 to .618 follows a fourth-power curve, floored at -400dB
                val intermediate = mapRange(clipped, 0f, GOLDEN_RATIO, 0f, 1f).toDouble()
                // Example: fader 0.309 maps to 0.5, and 0.5^4 gives 0.0625 before conversion to
                // dB.
                val attenuated = intermediate.pow(4.0).toFloat()
                // The floor keeps every result at or above -400, fader 0 included.
                val db = max(-400f, linearToDb(attenuated))
                db
            }
        }
    }

    /**
     * Inverse of [toDecibels], using the same fader scale.
     */
    fun fromDecibels(decibels: Float): Float =
        with(RangeUtils) {
            // -400dB to 6dB
            val clipped = MathUtils.clamp(decibels, -400f, 6f)

            // 0dB to +6dB maps to .618 to 1.0
            if (clipped >= 0f) {
                mapRange(clipped, 0f, 6f, GOLDEN_RATIO, 1f)
            } else {
                // below 0dB, inverse of the fourth-power curve
                val linear = dbToLinear(clipped)
                // The fourth root undoes pow(4) from toDecibels, so 0.0625 becomes 0.5, which then
                // maps to 0.309.
                val intermediate = linear.toDouble().pow(0.25)
                val result = mapRange(
                    intermediate.toFloat(), 0f, 1f, 0f, GOLDEN_RATIO
                )
                // Snap to zero below the -400dB floor
                if (result < dbToLinear(-400f)) {
                    0f
                } else {
                    result
                }
            }
        }

    /**
     * Exposes the 0 dB fader position so callers share the same scale.
     */
    val goldenRatio: Float
        get() = GOLDEN_RATIO
}
