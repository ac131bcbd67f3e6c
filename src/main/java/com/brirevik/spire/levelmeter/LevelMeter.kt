/*
 * Tracks a peak level and an RMS-like level in linear units and publishes both in dB. addSample
 * raises the levels and decay() lowers them exponentially on each call. A clip flag is kept while
 * recent samples reach 0.8. Both addSample and decay() write the same fields and must be called
 * from one thread or in a serialized order.
 */
package com.brirevik.spire.levelmeter

import com.brirevik.spire.common.utils.RangeUtils
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import io.reactivex.processors.PublishProcessor

class LevelMeter(sampleRate: Float) : LevelMeterStreams {
    private val peakSubject = PublishProcessor.create<Float>()
    /**
     * Reports -400 dB until the first update. PublishProcessor does not replay values to late
     * subscribers.
     */
    override val peakStream: ObservableValue<Float> = ObservableValue(- 400.0f, peakSubject)

    private val rmsSubject = PublishProcessor.create<Float>()
    override val rmsStream: ObservableValue<Float> = ObservableValue(- 400.0f, rmsSubject)

    private val clipSubject = BehaviorValue(false)
    override val clipStream: BehaviorValue<Boolean> = clipSubject

    // a sample must exceed the previous one by this ratio to raise the RMS level
    private val rmsPersistenceThresholdRatio = 2.25f

    /**
     * Per-call factor. At a rate of 60, it is exp(-1/15) ≈ 0.936, so the peak falls to about 37%
     * after 15 calls. The RMS factor below reaches that point after 12 calls.
     */
    private val peakDecayConstant = kotlin.math.exp(-1.0f / (0.250f * sampleRate)).toFloat()

    private val rmsDecayConstant = kotlin.math.exp(-1.0f / (sampleRate * 0.2f)).toFloat()

    private var peakLevel: Float = 0.0f

    private var previousLevel: Float = 0.0f

    private var rmsLevel: Float = 0.0f

    private var clipTimestamp: Long? = null
    set(timestampInMillis) {
        // Every assignment pushes the flag, so it stays true exactly while a timestamp is held.
        field = timestampInMillis
        clipSubject.setValue(timestampInMillis != null)
    }

    private fun updatePeak(peak: Float) {
        peakLevel = peak
        peakSubject.onNext(RangeUtils.linearToDb(peak))
    }

    private fun updateRms(rms: Float) {
        rmsLevel = rms
        rmsSubject.onNext(RangeUtils.linearToDb(rms))
    }

    fun decay() {
        updatePeak(peakLevel * peakDecayConstant)

        updateRms(rmsLevel * rmsDecayConstant)
    }

    fun addSample(sample: Float) {
        if (sample > peakLevel) {
            updatePeak(sample)
        }

        // Example: with a previous sample of 0.1, a new sample of 0.2 is under 0.225 and does not
        // raise the RMS level. A sample of 0.3 does, if it is also above the current RMS level.
        if (sample > rmsLevel && sample > previousLevel * rmsPersistenceThresholdRatio) {
            updateRms(sample)
        }

        previousLevel = sample
        // the clip flag stays set for 400 ms after the last sample at or above 0.8
        if (sample >= 0.8f) {
            clipTimestamp = System.currentTimeMillis()
        }

        // Expiry is checked only when a sample arrives, so the flag stays set if samples stop. A
        // sample at or above 0.8 refreshes the timestamp first, so it cannot clear the flag.
        clipTimestamp?.let {
            if (System.currentTimeMillis() - it > 400.0f) {
                clipTimestamp = null
            }
        }
    }
}
