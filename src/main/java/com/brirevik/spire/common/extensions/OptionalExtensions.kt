/*
 * Converts a java Optional to a nullable value; empty gives null.
 */
package com.brirevik.spire.common.extensions

import java.util.Optional

fun <T> Optional<T>.getOrNull(): T? = orElse(null)

fun <T> Optional<T>.orNull(): T? = getOrNull()
