/*
 * Byte helpers: unsigned widening, and Boolean parsing that accepts only 0 or 1 and otherwise
 * gives null.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror

fun Byte.asUnsignedInt() = toInt() and 0xFF

fun Byte.toBoolean(): Boolean? {
  return if (this < 0 || this > 1) {
    zerror("Tried to convert invalid Byte to Boolean")
    null
  } else {
    this == 1.toByte()
  }
}
