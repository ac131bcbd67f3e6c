/*
 * Decodes big-endian Int and Short values from byte arrays of exact length; any other length logs
 * an error and returns null.
 */
package com.brirevik.spire.common.extensions

import com.brirevik.spire.common.utils.zerror

fun ByteArray.toInt(): Int? {
    var result = 0
    if (size != 4) {
      zerror("Length of the byte array must be 4 bytes long")
      return null
    }
    for (i in this.indices) {
      result = result shl 8
      // Masking keeps negative bytes from sign-extending, so {0, 0, 1, 0xFF} gives 511.
      result = result or this[i].asUnsignedInt()
    }
    return result
  }

fun ByteArray.toShort(): Short? {
    var result = 0
    if (size != 2) {
      zerror("Length of the byte array must be 2 bytes long")
      return null
    }
    for (i in this.indices) {
      result = result shl 8
      result = result or this[i].asUnsignedInt()
    }
    // Values above 0x7FFF wrap to negative numbers.
    return result.toShort()
  }
