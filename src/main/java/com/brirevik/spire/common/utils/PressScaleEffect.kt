package com.brirevik.spire.common.utils

import android.view.MotionEvent
import android.view.View

object PressScaleEffect {

    private const val PRESS_SCALE = 0.9F
    /**
     * A null event is ignored. Only DOWN shrinks the view to 90% and only UP or CANCEL restores full size;
     * other actions leave the scale as it is.
     */
    fun applyPressScale(view: View, event: MotionEvent?) {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.scaleX = PRESS_SCALE
                    view.scaleY = PRESS_SCALE
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    view.scaleX = 1F
                    view.scaleY = 1F
                }
            }
        }
    }
}
