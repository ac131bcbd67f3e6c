package com.brirevik.spire.common.extensions

/**
 * Turns a `when` statement into an expression, so the compiler checks that every case is covered.
 */
val <T> T.exhaustive: T
    get() = this

fun <T> T.exhaustive(): T = this
