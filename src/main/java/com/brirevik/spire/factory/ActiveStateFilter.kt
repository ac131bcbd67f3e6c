package com.brirevik.spire.factory

import io.reactivex.functions.Function

private object ActiveStateFilter : Function<Pair<Boolean?, Boolean>, Boolean> {
    override fun apply(active: Pair<Boolean?, Boolean>): Boolean {
        val (isBypassed, current) = active
        // A null bypass flag counts as false, so the result then follows current alone.
        return isBypassed == true || current
    }
}
