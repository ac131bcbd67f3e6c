/*
 * Describes whether a pointer is down. If one is, it records that pointer's id and where it
 * touched.
 */
package com.brirevik.spire.common.ui

import android.graphics.PointF
import android.view.MotionEvent

sealed class TouchState {
    object Idle : TouchState()
    data class Touching(val pointerId: Int, val touchOffset: PointF) : TouchState()

    fun isTouching() = this is Touching

    companion object {
        /**
         * actionIndex picks the pointer that caused this event, so a second finger going down is
         * recorded instead of the first.
         */
        fun fromMotionEvent(event: MotionEvent): TouchState.Touching {
            val pointerId = event.getPointerId(event.actionIndex)
            val offset = PointF(event.getX(event.actionIndex), event.getY(event.actionIndex))
            return TouchState.Touching(pointerId, offset)
        }
    }
}
