/*
 * Holds the latest submitted value next to a CountdownTimer. The first submit stores the value and
 * starts the timer. While the timer runs, a new value restarts it only when shouldRestart(old,
 * new) returns true. reset clears the value and stops the timer.
 */
package com.brirevik.spire.common.utils

import io.reactivex.processors.PublishProcessor

class DebouncedValue<T> internal constructor(

    private val timer: CountdownTimer,
    private val shouldRestart: (T, T) -> Boolean
) {

    private var value: T? = null

    private var restartEvents: PublishProcessor<Unit> = PublishProcessor.create()

    fun isRunning(): Boolean = timer.isRunning

    fun restartIfChanged(newValue: T) {
        if (!timer.isRunning) {
            return
        }

        // A null stored value never triggers a restart.
        if (value?.let { shouldRestart.invoke(it, newValue) } == true) {
            reset()
            setAndStart(newValue)
            restartEvents.onNext(Unit)
        }
    }

    fun submit(newValue: T) {
        if (!timer.isRunning) {
            setAndStart(newValue)
        } else {
            restartIfChanged(newValue)
        }
    }

    fun setAndStart(newValue: T) {
        value = newValue
        timer.start()
    }

    fun reset() {
        value = null
        timer.stop()
    }
}
