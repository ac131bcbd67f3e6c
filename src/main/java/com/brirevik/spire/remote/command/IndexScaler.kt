package com.brirevik.spire.remote.command

import androidx.core.math.MathUtils

object IndexScaler {

    /**
     * @return The int position value corresponding to an index ranging from [min] to [max]
     */
    fun scaledIndex(position: Float, min:Int = 0, max: Int = 31): Int {
        val float = MathUtils.clamp(position, 0.0f, 1.0f)
        val float2 = float * (max + 1 - min)
        val scaledIndex = min + float2.toInt()
        return if (scaledIndex < max) scaledIndex else max
    }

}
