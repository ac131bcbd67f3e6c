package com.brirevik.spire.factory

import io.reactivex.functions.Function

private object EitherTrueFilter : Function<Pair<Boolean, Boolean>, Boolean> {
    override fun apply(t: Pair<Boolean, Boolean>): Boolean {
        val (first, second) = t
        // True when at least one of the two flags is set.
        return first || second
    }
}
