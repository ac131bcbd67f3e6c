package com.brirevik.spire.common.utils

/**
 * timer class used to periodically execute a certain operation
 */
class PeriodicTimer2(
    interval: Long,
    onInterval: (ticks: Long) -> Unit,
    onFinish: (() -> Unit)? = null
) : PeriodicTimer(
    interval = interval,
    onTick = onInterval,
    finishCallback = onFinish
)
