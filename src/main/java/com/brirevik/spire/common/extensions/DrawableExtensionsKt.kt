/*
 * Places a Drawable around a center point and recolors it, either at once through a color filter
 * or over time through an ARGB ValueAnimator that calls setTint; the animating functions return
 * the started animator so callers can cancel it.
 */
package com.brirevik.spire.common.extensions

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

fun Drawable.drawCentered(x: Float, y: Float, canvas: Canvas) {
    // Bounds use integer halves of the intrinsic size, so a 5-pixel-wide drawable centered at x=10
    // gets bounds 8 to 12, one pixel narrower.
    setBounds(x.toInt() - intrinsicWidth / 2, y.toInt() - intrinsicHeight / 2, x.toInt() + intrinsicWidth / 2, y.toInt() + intrinsicHeight / 2)
    draw(canvas)
}

fun Drawable.startTintPulse(fromColor: Int, toColor: Int, duration: Long) =
        animateTint(fromColor, toColor, duration, ValueAnimator.REVERSE, ValueAnimator.INFINITE)

fun Drawable.animateTint(fromColor: Int, toColor: Int, duration: Long = 1000L, repeatMode: Int? = null, repeatCount: Int = 0) =
        ValueAnimator.ofArgb(fromColor, toColor).apply {
            // mutate() keeps tint changes from reaching other drawables that share this one's
            // state.
            mutate()
            setEvaluator(ArgbEvaluator())
            addUpdateListener { setTint(animatedValue as Int) }
            setDuration(duration)
            repeatMode?.let { this.repeatMode = it }
            this.repeatCount = repeatCount
            start()
        }

fun Drawable.tint(color: Int) {
    colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
}

fun Drawable.applyTint(color: Int) = tint(color)
