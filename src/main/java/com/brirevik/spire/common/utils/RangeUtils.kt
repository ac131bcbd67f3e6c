package com.brirevik.spire.common.utils

import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * group of utility functions for performing range-related calculations
 */
object RangeUtils {

    /**
     * scale factor used in db calculations
     */
    private val DB_SCALE = 20 / ln(10f)

    /**
     * inverse of the DB_SCALE
     */
    private val INV_DB_SCALE = 1 / DB_SCALE


    /**
     * maps the input from input_low -> input_high to out_low - out_high.
     * if there is no range then the output_low value is returned
     */
    fun mapRange(
        value: Float,
        inputLow: Float,
        inputHigh: Float,
        outputLow: Float,
        outputHigh: Float
    ): Float {
        val inputRange = inputHigh - inputLow
        val outputRange = outputHigh - outputLow

        // Equal input bounds return early, before any division by a zero input range.
        if (inputLow == inputHigh) {
            return outputLow
        }
        // Reversed input or output bounds log an error and fall back to outputLow.
        return if (inputHigh < inputLow || outputHigh < outputLow) {
            zerror("Invalid range")
            outputLow
        } else {
            // The result is clamped to the output range. For example, mapping 0..10 onto 0..100
            // gives 5 → 50 and 15 → 100.
            min(
                max((value - inputLow) / inputRange * outputRange + outputLow, outputLow),
                outputHigh
            )
        }
    }

    /**
     * converts linear gain value to DB value
     */
    fun linearToDb(linearGain: Float): Float {
        // 20 / ln(10) * ln(x) equals 20 * log10(x), so 2 gives about 6.02 dB and 10 gives 20 dB.
        // Zero gives negative infinity.
        return DB_SCALE * ln(linearGain)
    }

    /**
     * converts the DB value to linear gain
     */
    fun dbToLinear(dbGain: Float): Float {
        // This is the inverse of linearToDb, so 20 dB gives 10 and 0 dB gives 1.
        return exp(INV_DB_SCALE * dbGain)
    }

    /**
     * safely divides one float by another, returning float zero instead of crashing
     * if divide by zero is attempted
     */
    fun safeDivide(numerator: Float, denominator: Float): Float {
        if (denominator != 0f) {
            return numerator / denominator
        }
        return 0f
    }
}
