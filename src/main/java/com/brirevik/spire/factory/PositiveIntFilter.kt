/*
 * True for ints strictly above zero; zero and negatives give false.
 */
package com.brirevik.spire.factory

import io.reactivex.functions.Function

internal object PositiveIntFilter : Function<Int, Boolean> {
    override fun apply(it: Int): Boolean = it > 0
}
