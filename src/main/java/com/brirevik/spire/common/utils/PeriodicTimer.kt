/*
 * Runs repeated ticks on a Handler, passing onTick the milliseconds elapsed since start at each
 * interval, until it is stopped or, when a timeout is given, until that much time has passed.
 * startTime serves as the running flag. start sets it and posts the first tick at once, while stop
 * and the timeout both clear it. A timeout calls only finishCallback, while stop always calls
 * stopCallback.
 */
package com.brirevik.spire.common.utils

import android.os.Handler
import java.util.Date

abstract class PeriodicTimer(
    timeout: Long? = null,
    interval: Long,
    onTick: ((timeSinceStart: Long) -> Unit)? = null,
    val finishCallback: (() -> Unit)? = null,
    private val stopCallback: (() -> Unit)? = null
) {

    /**
     * The no-argument Handler is bound to the looper of the thread that constructs the timer, so
     * ticks run on that thread.
     */
    private val handler = Handler()

    private val tickRunnable = object : Runnable {
        override fun run() {
            synchronized(this) {
                val startTime = startTime
                    ?: return zerror("Timer startTime was null")
                val timeSinceStart = Date().time - startTime.time
                onTick?.invoke(timeSinceStart)

                if (!isRunning) return
                timeout?.let {
                    // For example, timeout 3000 with interval 1000 gives ticks near 0, 1000, 2000
                    // and 3000 ms; the last tick still reaches onTick and then calls
                    // finishCallback.
                    if (timeSinceStart >= it) {
                        this@PeriodicTimer.startTime = null
                        finishCallback?.invoke()
                        return
                    }
                }
                handler.postDelayed(this, interval)
            }
        }
    }

    var startTime: Date? = null
    val isRunning: Boolean
        get() = synchronized(this) { startTime != null }

    fun start() {
        synchronized(this) {
            if (isRunning) return zerror("Can't start the timer if it's already running")

            startTime = Date()
            handler.post(tickRunnable)
        }
    }

    fun restart() {
        if (!isRunning) start() else {
            stop()
            start()
        }
    }

    fun stop() {
        synchronized(this) {
            handler.removeCallbacks(tickRunnable)
            startTime = null
            stopCallback?.invoke()
        }
    }
}
