/*
 * Converts parameter values in -1..1 to and from indices 0..100 and booleans. For example,
 * fromIndex(75) = 0.5 and toIndex(0.5) = 75.
 */
package com.brirevik.spire.control

import com.brirevik.spire.audio.data.effects.ParamType

object ParamValueConverter {
    fun fromIndex(index: Int) = (index / 50f) - 1f

    /**
     * toInt truncates toward zero.
     */
    fun toIndex(value: Float) = ((value + 1) * 50).toInt()

    fun toFloat(value: Boolean): Float = if (value) 1f else -1f

    /**
     * Exactly 0 reads as false.
     */
    fun toBoolean(value: Float): Boolean = value > 0f

    fun defaultValue(paramType: ParamType) = when (paramType) {
        ParamType.BOOL -> ParamDefaults.falseValue
        ParamType.FLOAT -> 0.0f
    }
}
