/*
 * Drives a per-frame callback from the Choreographer and converts frame times from nanoseconds to
 * milliseconds. start posts the callback, and each frame re-posts it, so it keeps running until
 * stop removes it. The scheduled flag makes repeated start or stop calls harmless. Both do nothing
 * under Robolectric.
 */
package com.brirevik.spire.common.utils

import android.content.Context
import android.view.Choreographer
import android.view.WindowManager
import androidx.core.content.ContextCompat
import timber.log.Timber

class FrameRenderLoop(val callback: (Long) -> Unit) {

    inner class FrameCallback : Choreographer.FrameCallback {

        override fun doFrame(frameTimeNanos: Long) {
            // Integer division drops sub-millisecond precision, so 16_666_666 ns becomes 16 ms.
            callback.invoke(frameTimeNanos / 1_000_000)

            // A Choreographer frame callback fires only once, so re-posting here is what keeps the
            // loop running.
            choreographer.postFrameCallback(this)
        }
    }

    private val choreographer = Choreographer.getInstance()

    private val frameCallback = FrameCallback()

    private var scheduled = false

    val isScheduled: Boolean get() = scheduled

    fun start() {
        if (!scheduled && !RobolectricDetector.isRobolectric) {
            choreographer.postFrameCallback(frameCallback)

            scheduled = true
        } else {
            Timber.d("Not starting render job since it's already running or unit testing detected")
        }
    }

    fun stop() {
        if (scheduled && !RobolectricDetector.isRobolectric) {
            choreographer.removeFrameCallback(frameCallback)

            scheduled = false
        } else {
            Timber.d("Not stopping render job since it's already stopped or unit testing detected")
        }
    }

    companion object {

        /**
         * Refresh rate of the default display in frames per second, for example 60.0.
         */
        fun frameRate(context: Context): Float =
            (ContextCompat.getSystemService(context, WindowManager::class.java) as WindowManager).defaultDisplay.refreshRate
    }
}
