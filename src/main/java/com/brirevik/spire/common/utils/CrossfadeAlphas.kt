/*
 * Returns complementary start and end alphas for a crossfade: true gives (0f, 1f) and false gives
 * (1f, 0f).
 */
package com.brirevik.spire.common.utils

object CrossfadeAlphas {

    fun getCrossfadeAlphas(endFrameActive: Boolean): Pair<Float, Float> {
        val startAlpha = if (endFrameActive) 0f else 1f
        val endAlpha = if (endFrameActive) 1f else 0f

        return Pair(startAlpha, endAlpha)
    }
}
