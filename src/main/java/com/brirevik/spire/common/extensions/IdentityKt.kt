/*
 * Returns its argument unchanged, for use where a mapping function is required.
 */
package com.brirevik.spire.common.extensions

fun <T> identity(x: T) = x
