/*
 * Maps an int to true when it is 1 or more; zero and negatives give false.
 */
package com.brirevik.spire.factory

import io.reactivex.functions.Function

internal object AtLeastOneFilter : Function<Int, Boolean> {
    override fun apply(it: Int): Boolean = it >= 1
}
