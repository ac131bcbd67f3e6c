/*
 * True for floats strictly above zero; zero, negatives and NaN give false.
 */
package com.brirevik.spire.factory

import io.reactivex.functions.Function

internal object PositiveFloatFilter : Function<Float, Boolean> {
    override fun apply(it: Float): Boolean = it > 0
}
