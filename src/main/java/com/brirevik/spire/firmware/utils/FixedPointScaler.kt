package com.brirevik.spire.firmware.utils

import com.brirevik.spire.remote.command.IndexScaler

/**
 * Scales a float into fixed point notation of Q16.16 or one of its
 * restricted variants.
 */
object FixedPointScaler {

    /**
     * Converts a float into Q16.16.
     */
    fun scaleToHighRange(value: Float): Int =
        IndexScaler.scaledIndex(value, min = 16)

    /**
     * Converts a float into Q16.16, reversing the values to store the low-end instead.
     */
    fun scaleToLowRange(value: Float): Int =
        IndexScaler.scaledIndex(value, max = 16)
}
