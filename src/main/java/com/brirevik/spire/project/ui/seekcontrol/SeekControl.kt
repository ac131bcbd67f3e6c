package com.brirevik.spire.project.ui.seekcontrol

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import com.brirevik.spire.common.extensions.skipFirst
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.common.utils.DebouncedValue
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Optional
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Turns touch and drag input into a seek hold.
 * A long press turns the touch on and holds at the delegate's current position.
 * While the pointer is held, small movements are ignored, movements within the deadband
 * update the held time, and larger movements clear the hold and restart the hold timer.
 */
class SeekControl (private val delegate: WeakReference<PositionSource>, scheduler: Scheduler = Schedulers.computation()){

    // Are we pressing down with a touch?
    private val touchHeldSubject = BehaviorValue(false)
    /**
     * Repeated equal values are dropped, so observers see only changes in the touch state.
     */
    val touchHeldLiveData: LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(
        touchHeldSubject.stream.skipFirst().distinctUntilChanged()
    )

    // Store time while holding down the mouse
    private val _timeAtHold = BehaviorValue<Optional<Float>>(Optional.empty())

    private val timeAtHoldStream = _timeAtHold.stream.skipFirst().debounce(SeekControl.TIME_AT_HOLD_DELAY_MS, TimeUnit.MILLISECONDS, scheduler).distinctUntilChanged()
    val timeAtHoldLiveData: LiveData<Optional<Float>> = LiveDataReactiveStreams.fromPublisher(
        timeAtHoldStream
    )

    /**
     * No first value is skipped here, so isViewBeingHeld follows the hold state from the start. It
     * is true while a time is held.
     */
    private val holdStateStream = _timeAtHold.stream.distinctUntilChanged().map {
        it.isPresent
    }

    private val isViewBeingHeld = ObservableValue(false, holdStateStream)

    companion object {
        private const val MOVEMENT_THRESHOLD = 0.5f
        private const val HOLD_DURATION_MILLIS = 500L // Long press length
        private const val TIME_AT_HOLD_DELAY_MS = 300L
    }

    private var previousPosition: Float? = null

    /**
     * Positions that differ by more than MOVEMENT_THRESHOLD (0.5) count as a move. Finishing turns
     * the touch on, and cancelling turns both touch and hold off.
     */
    private val touchTimer = DebouncedValue<Float>(timer=CountdownTimer(HOLD_DURATION_MILLIS, onFinish = { setTouchOn() }, onStop = { setTouchOff() }), shouldRestart = { previousY, currentY ->
        hasMoved(previousY, currentY)
    } )
    /**
     * Same move rule as touchTimer, but its callbacks change only the held time and never the
     * touch state.
     */
    private val holdTimer = DebouncedValue<Float>(timer=CountdownTimer(HOLD_DURATION_MILLIS, onFinish = { setHoldOn() }, onStop = { setHoldOff() }), shouldRestart = { previousY, currentY ->
        hasMoved(previousY, currentY)
    } )

    /**
     * Holds at the delegate's current position once the hold timer finishes.
     */
    private fun setHoldOn() {
        // The delegate is held weakly. If it has been collected, the finish is logged and the hold
        // state is left unchanged.
        val delegate = this.delegate.get()
        if(delegate == null){
            ("Delegate was null when hold timer finished").zerror()
            return
        }

        val position = delegate.position

        Timber.v("Seek control - hold is ON at $position")
        _timeAtHold.value = Optional.of(position)
    }

    private fun setHoldOff() {
        Timber.v("Seek control - hold is OFF")
        _timeAtHold.value = Optional.empty()
    }

    /**
     * Turns the touch on and holds at the delegate's current position once the long press timer finishes.
     */
    private fun setTouchOn() {
        val delegate = this.delegate.get()
        if(delegate == null){
            ("Delegate was null when long press timer finished").zerror()
            return
        }

        val position = delegate.position

        Timber.v("Seek control - touch is ON. hold is ON at $position")
        touchHeldSubject.value = true
        _timeAtHold.value = Optional.of(position)
    }

    /**
     * Turns both the touch and the hold off.
     */
    private fun setTouchOff() {
        Timber.v("Seek control - touch is OFF. hold is OFF")
        touchHeldSubject.value = false
        _timeAtHold.value = Optional.empty()
    }

    fun cancelTimers() {
        touchTimer.reset()
        holdTimer.reset()
    }

    private fun isWithinTolerance(pixelA: Float, pixelB: Float): Boolean {
        val diff = Math.abs(pixelA - pixelB)
        return (diff <= minDeltaWidthPx)
    }

    private fun isWithinDeadband(pixelA: Float, pixelB: Float): Boolean {
        val diff = Math.abs(pixelA - pixelB)
        return diff in tolerance
    }

    private fun isPointerHeld(): Boolean {
        // Counts as held while the hold timer is still running, so drags made after a release keep
        // being tracked.
        return isViewBeingHeld.value || holdTimer.isRunning()
    }

    fun onTouchPosition(exactTime: Float) {
        touchTimer.setAndStart(exactTime)
    }

    private fun hasMoved(previousY: Float, currentY: Float): Boolean {
        return abs(currentY - previousY) > MOVEMENT_THRESHOLD
    }

    fun onDrag(mouseX: Float, mouseTime: Float) {
        // Once the long press has turned the touch on, dragging no longer restarts its timer.
        if (!touchHeldSubject.value)
            touchTimer.restartIfChanged(mouseTime)

        if (!isPointerHeld()) {
            // Clearing the baseline makes the next held drag start from a fresh position.
            previousPosition = null
            return
        }

        // The first drag while held only records a baseline and does not change the hold.
        if (previousPosition == null) {
            previousPosition = mouseX
            return
        }

        // A difference of exactly 5 px stops here, so the deadband only applies above 5 and up to
        // 10. From 100: 104 is ignored, 107 updates the held time, 112 releases the hold.
        if(isWithinTolerance(previousPosition!!, mouseX))
            return

        if(isWithinDeadband(previousPosition!!, mouseX)){
            _timeAtHold.value = Optional.of(mouseTime)
            previousPosition = mouseX
            return
        }

        // The hold is released and its timer restarted. The baseline is cleared so that tracking
        // resumes from the next drag.
        _timeAtHold.value = Optional.empty()
        holdTimer.submit(mouseTime)
        previousPosition = null
    }
}
