/*
 * Rounds a Double to a decimal place, e.g. 1.26.round(1) → 12.6 → 13 → 1.3.
 */
package com.brirevik.spire.common.extensions

import kotlin.math.pow

fun Double.round(place: Int): Double {
    val factor = 10.0.pow(place)
    return Math.round(this * factor) / factor
}
