/*
 * RxJava mapper that emits the logical negation of each Boolean it receives.
 */
package com.brirevik.spire.factory

import io.reactivex.functions.Function

object BooleanNotMapper: Function<Boolean, Boolean> {
    val Boolean.negate get() = !this

    override fun apply(t: Boolean) = t.negate
}
