/*
 * Starts an endless one-second animation on a view that plays the shared pulse holders forward and
 * then in reverse. It returns the animator so callers can cancel it.
 */
package com.brirevik.spire.common.utils

import android.animation.ObjectAnimator
import android.view.View

object PulseAnimator {
    fun startPulse(view: View): ObjectAnimator {
        return ObjectAnimator.ofPropertyValuesHolder(
            view,
            alphaHolder,
            scaleXHolder,
            scaleYHolder,
            rotationXHolder,
            rotationYHolder,
            rotationHolder
        ).apply {
            duration = 1000
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            start()
        }
    }
}
