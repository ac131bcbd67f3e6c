/*
 * Shared start and end values for the pulse: alpha goes from 0.5 to 1, X scale grows while Y scale
 * shrinks, and the three rotations sweep 180 degrees, with Y rotation running backwards.
 */
package com.brirevik.spire.common.utils

import android.animation.PropertyValuesHolder
import android.view.View

val alphaHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 1f)
val scaleXHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.5f, 2f)
val scaleYHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 2f, 0.5f)
val rotationXHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ROTATION_X, 0f, 180f)
val rotationYHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ROTATION_Y, 180f, 0f)
val rotationHolder: PropertyValuesHolder = PropertyValuesHolder.ofFloat(View.ROTATION, 0f, 180f)
