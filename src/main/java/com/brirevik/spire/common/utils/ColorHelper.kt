/*
 * Adjusts a packed ARGB color int, either replacing its alpha with a 0 to 1 fraction scaled to 0
 * to 255, or replacing its HSV value (brightness) while keeping hue and saturation.
 */
package com.brirevik.spire.common.utils

import android.graphics.Color
import org.jetbrains.anko.withAlpha

object ColorHelper {
    /**
     * [0.0], [1.0]
     */
    fun withAlpha(normalizedAlpha: Float, colorInt: Int): Int {
        // Truncates rather than rounds, so 0.5 gives 127 and 1.0 gives 255.
        val alpha = (normalizedAlpha * 255).toInt()
        return colorInt.withAlpha(alpha)
    }

    /**
     * [0.0], [1.0]
     */
    fun withBrightness(color: Int, brightness: Float): Int {
        val outputColor = FloatArray(3)
        Color.colorToHSV(color, outputColor)
        outputColor[2] = brightness
        return Color.HSVToColor(outputColor)
    }
}

typealias ColorUtils = ColorHelper
