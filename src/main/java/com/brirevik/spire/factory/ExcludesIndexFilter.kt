/*
 * Maps a list of ints to true only when it lacks the index fixed at construction, so an empty list
 * gives true.
 */
package com.brirevik.spire.factory

import io.reactivex.functions.Function

internal class ExcludesIndexFilter(private val index: Int) : Function<List<Int>, Boolean> {
    override fun apply(it: List<Int>): Boolean {
        return !it.contains(index)
    }
}
