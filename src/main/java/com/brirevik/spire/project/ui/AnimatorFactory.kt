/*
 * Builds animators that share one timing: a 350 ms duration with ease-in-ease-out interpolation. A
 * private helper applies this timing before the animator is returned to the caller, not yet
 * started.
 */
package com.brirevik.spire.project.ui

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator

object AnimatorFactory {
    /**
     * Sets these values on the animator it is given and returns that same animator, so each
     * factory method can wrap its result in one call.
     */
    private fun applyDefaults(animator: ValueAnimator): ValueAnimator {
        animator.duration = 350L
        animator.interpolator = AccelerateDecelerateInterpolator()
        return animator
    }

    fun createObjectAnimator(
            propertyOwner: Any,
            propertyValuesHolder: PropertyValuesHolder
    ): ValueAnimator {
        return applyDefaults(ObjectAnimator.ofPropertyValuesHolder(propertyOwner, propertyValuesHolder))
    }

    fun createFloatAnimator(
        vararg values: Float
    ): ValueAnimator {
        // The values are spread into ofFloat. For example, 0f, 1f runs from 0 to 1 over 350 ms.
        return applyDefaults(ValueAnimator.ofFloat(*values))
    }

}
