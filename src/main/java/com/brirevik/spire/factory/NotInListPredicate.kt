/*
 * Returns true when the int is absent from the list, and also when the list itself is null.
 */
package com.brirevik.spire.factory

internal object NotInListPredicate : (Int?, List<Int?>?) -> Boolean {
    override fun invoke(integer: Int?, list: List<Int?>?): Boolean {
        return list?.contains(integer)?.not() ?: true
    }
}
