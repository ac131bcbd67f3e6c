package com.brirevik.spire.factory

import io.reactivex.functions.Predicate

private object NegateBooleanFilter : Predicate<Boolean> {
    /**
     * Lets only false values through and drops every true.
     */
    override fun test(t: Boolean): Boolean = !t
}
