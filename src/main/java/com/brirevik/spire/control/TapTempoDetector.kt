/*
 * Turns tap times into a tempo published on tempoStream. Each tap after the first records the
 * seconds since the previous tap. A gap of 1.5 s or more resets the sequence. The average of the
 * stored gaps is converted to BPM and scaled by the time-signature denominator. A tempo is emitted
 * only once requiredTaps gaps are stored, and BehaviorProcessor replays the latest tempo to new
 * subscribers.
 */
package com.brirevik.spire.control

import com.brirevik.spire.timeline.TimelineDefaults.defaultTimeSignature
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor
import timber.log.Timber
import java.util.Date

class TapTempoDetector(private val requiredTaps: Int = 1) {

    /**
     * Read only when a tempo is recalculated, so changing it does not re-emit the current tempo.
     */
    private var denominator = defaultTimeSignature.denominator

    private val tapIntervals = ArrayList<Float>()

    private var lastTapTime: Long? = null

    // Output
    private val tempoSubject = BehaviorProcessor.create<Int>()
    val tempoStream: Flowable<Int>
        get() = tempoSubject

    fun setDenominator(newDenominator: Int) {
        denominator = newDenominator
    }

    fun onTap() {
        val currentTime = Date().time
        // The first tap only records a time. Wall-clock milliseconds are divided by 1000 to give
        // seconds.
        lastTapTime?.let { recordInterval((currentTime - it).toFloat() / 1000L) }
        // This runs after a reset too, so a tap that ends a long gap starts the new sequence.
        lastTapTime = currentTime
    }

    private fun recordInterval(intervalSeconds: Float) {
        Timber.d("Adding tap intervalSeconds of $intervalSeconds seconds")
        if (intervalSeconds < 1.5f) {
            // Newest interval first, so trimming the last element drops the oldest.
            tapIntervals.add(0, intervalSeconds)

            if (tapIntervals.size >= requiredTaps) {
                recalculateTempo()
            }
        } else {
            Timber.d("Invalid intervalSeconds $intervalSeconds.  Max is 1.5")
            clearTaps()
        }

        // Trimming happens after recalculation, so a fifth interval is averaged together with the
        // previous four before the list drops back to four.
        if (tapIntervals.size > 4) {
            tapIntervals.removeAt(tapIntervals.size - 1)
        }
    }

    private fun hasEnoughTaps(): Boolean = tapIntervals.size >= requiredTaps

    private fun clearTaps() {
        tapIntervals.clear()

        lastTapTime = null
    }

    private fun recalculateTempo() {
        val average = tapIntervals.average()

        // Example: an average of 0.5 s gives 120 with denominator 4, and 60 with denominator 8.
        val tempo: Double = 60f / average * (4f / denominator)
        // Clamped to 40..200 and then truncated to an integer.
        val adjustedTempo = tempo.coerceIn(40.0, 200.0).toInt()

        if (hasEnoughTaps()) {
            tempoSubject.onNext(adjustedTempo)
        }
        Timber.d("Updated tempo average.  Average = $average.  New Tempo = $tempo. Adjusted to $adjustedTempo")
    }
}
