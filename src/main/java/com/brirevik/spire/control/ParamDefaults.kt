/*
 * Float form of false, which converts to -1.
 */
package com.brirevik.spire.control

object ParamDefaults {
    val falseValue = ParamValueConverter.toFloat(false)
}
