/*
 * Turns a Boolean into a byte flag: true gives 1, false gives 0.
 */
package com.brirevik.spire.common.extensions

fun Boolean.toByte(): Byte = if (this) 1 else 0
