/*
 * Adds a listener to an ObjectAnimator that runs a callback once the animation ends and ignores
 * start, repeat and cancel.
 */
package com.brirevik.spire.common.extensions

import android.animation.Animator
import android.animation.ObjectAnimator

fun ObjectAnimator.doOnAnimationEnd(callback: () -> Unit) {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
        // Android also calls onAnimationEnd after a cancel, so the callback runs in that case too.
        override fun onAnimationEnd(animation: Animator) = callback.invoke()
    })
}
