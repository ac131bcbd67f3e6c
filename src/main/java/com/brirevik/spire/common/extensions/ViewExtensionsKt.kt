/*
 * Visibility, alpha and layout helpers for View: show and hide switch between VISIBLE and
 * INVISIBLE, which keeps the view's layout space, while remove uses GONE. The fade and pulse
 * helpers return their started animator, and the pulse repeats until the caller cancels it.
 */
package com.brirevik.spire.common.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Outline
import android.graphics.Point
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewPropertyAnimator
import com.brirevik.spire.common.utils.CrossfadeAlphas
import com.brirevik.spire.common.utils.zerror

fun View.show() = setVisible(true)

fun View.hide() = setVisible(false)

fun View.remove() = setGone(true)

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

/**
 * The view is made visible first so a fade-in can be seen, then alpha runs from the start value to
 * the end value; the final visibility is applied only if the animation ends without being
 * cancelled, so an animation that cancels this one decides the visibility instead.
 */
fun View.animateVisibility(visible: Boolean, duration: Long) =
        CrossfadeAlphas.getCrossfadeAlphas(visible).let { (startAlpha, endAlpha) ->
            alpha = startAlpha
            setVisible(true)

            animate()
                    .alpha(endAlpha)
                    .setDuration(duration)
                    .setListener(object : AnimatorListenerAdapter() {
                        private var cancelled = false
                        override fun onAnimationCancel(animation: Animator) {
                            cancelled = true
                        }
                        override fun onAnimationEnd(animation: Animator) {
                            if (!cancelled) setVisible(visible)
                        }
                    })
        }

fun View.setGone(gone: Boolean) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

fun View.setAlphaForEnabledState(enabled: Boolean) {
    alpha = if (enabled) 1f else 0.5f
}

fun View.fadeOut(duration: Long) = fadeView(alpha, 0f, duration)

/**
 * Runs from 0 to 1 and back forever; the returned animator must be cancelled to stop it.
 */
fun View.startAlphaPulse(duration: Long = 1000L) = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f).apply {
    setDuration(duration)
    repeatMode = ObjectAnimator.REVERSE
    repeatCount = ObjectAnimator.INFINITE
    start()
}

/**
 * With a single value, ObjectAnimator takes the current alpha as its start when started, so alpha
 * is set to startAlpha just before; a null duration falls back to 1000 ms.
 */
fun View.fadeView(startAlpha: Float, endAlpha: Float, duration: Long? = null, onEnd: (() -> Unit)? = null) =
        ObjectAnimator.ofFloat(this, View.ALPHA, endAlpha).apply {
            alpha = startAlpha
            setDuration(duration ?: 1000)
            if (onEnd != null) doOnAnimationEnd(onEnd)
            start()
        }

fun View.getPointOnScreen(): Point? {
    val location = intArrayOf(0, 0)
    this.getLocationOnScreen(location)

    // getLocationOnScreen fills both slots of the two-element array, giving the view's top-left
    // corner in screen pixels.
    location.getOrNull(0)?.let { x ->
        location.getOrNull(1)?.let { y ->
            return Point(x, y)
        } ?: run { zerror("Unable to get the view's y location"); return null }
    } ?: run { zerror("Unable to get the view's x"); return null }
}

fun View.setBackgroundColorAnimated(fromColor: Int, toColor: Int, duration: Long) {
    val animator = ValueAnimator.ofArgb(fromColor, toColor)
    // A non-Int animated value falls back to 0, a fully transparent color.
    animator.addUpdateListener { val color = it.animatedValue as? Int ?: 0; setBackgroundColor(color) }
    animator.duration = duration
    animator.start()
}

/**
 * Clips the view to an outline whose right-side corners are rounded by [radius].
 */
fun View.roundRightSideCorners(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Start the outline left of the view by the radius, so only the
            // right-side corners appear rounded
            outline.setRoundRect(-radius.toInt(), 0, view.width, view.height, radius)
        }
    }

    // Without this, the outline would only shape shadows and would not clip the drawing.
    clipToOutline = true
}

/**
 * Assigning layoutParams back makes the view request a new layout with the changed width.
 */
fun View.setWidth(newWidth: Int) = with(layoutParams) {
    width = newWidth; layoutParams = this
}

fun View.fadeVisibility(visible: Boolean, duration: Long) = animateVisibility(visible, duration)
