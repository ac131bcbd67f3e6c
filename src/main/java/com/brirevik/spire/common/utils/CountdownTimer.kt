/*
 * Maps countdown-style parameters onto PeriodicTimer, passing startTime as the timeout and, unless
 * an interval is given, as the interval too.
 */
package com.brirevik.spire.common.utils

class CountdownTimer(

    startTime: Long,
    interval: Long = startTime,
    onTick: ((Long) -> Unit)? = null,
    onFinish: (() -> Unit)? = null,
    onStop: (() -> Unit)? = null
) : PeriodicTimer(
    timeout = startTime,
    interval = interval,
    onTick = onTick,
    finishCallback = onFinish,
    stopCallback = onStop
)
