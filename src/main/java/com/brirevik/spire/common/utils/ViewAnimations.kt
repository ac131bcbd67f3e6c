/*
 * Builds animators for fading, horizontal sliding and a combined fade with vertical slide; each
 * one is returned unstarted, for the caller to start or combine.
 */
package com.brirevik.spire.common.utils

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object ViewAnimations {

    enum class FadeStyle {
        IN,
        OUT
    }

    fun createFadeAnimator(
            view: View,
            fadeStyle: FadeStyle,
            duration: Long = 200,
            startDelay: Long = 0
    ): Animator {
        // The alpha endpoints come from CrossfadeAlphas, chosen by whether the fade is inward.
        val (start, end) = CrossfadeAlphas.getCrossfadeAlphas(fadeStyle == FadeStyle.IN)
        return ObjectAnimator
                .ofFloat(
                        view,
                        View.ALPHA,
                        start,
                        end
                )
                .apply {
                    this.duration = duration
                    this.startDelay = startDelay
                }
    }

    enum class SlideDirection {
        LEFT,
        RIGHT
    }

    enum class SlideStyle {
        IN,
        OUT
    }

    fun createSlideAnimator(
            view: View,
            slideStyle: SlideStyle,
            slideDirection: SlideDirection,
            duration: Long = 200
    ): Animator {
        // The distance is the view's current width, so a view that has not been laid out (width 0)
        // does not move. With width 300, LEFT IN runs translationX from -300 to 0, and RIGHT OUT
        // runs from 0 to 300.
        val offset = if (slideDirection == SlideDirection.LEFT) -view.width.toFloat() else view.width.toFloat()
        val start = if (slideStyle == SlideStyle.IN) offset else 0F
        val end = if (slideStyle == SlideStyle.IN) 0F else offset
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, start, end).apply {
            this.duration = duration
        }
    }

    fun createFadeAndSlideAnimator(
            view: View,
            fadeStyle: FadeStyle,
            duration: Long = 200
    ): Animator {
        // The offset is a quarter of the height. For height 200, IN moves translationY from -50 to
        // 0 and OUT from 0 to -50, so the view drops into place and rises away.
        val offset = view.height.toFloat() / 4
        val start = if (fadeStyle == FadeStyle.IN) -offset else 0F
        val end = if (fadeStyle == FadeStyle.IN) 0F else -offset

        return AnimatorSet().apply {
            // The set's duration is applied to both child animators, replacing their own.
            this.duration = duration
            this.playTogether(
                    createFadeAnimator(view, fadeStyle, duration),
                    ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, start, end)
            )
        }
    }
}
