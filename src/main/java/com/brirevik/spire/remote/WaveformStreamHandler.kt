/*
 * Turns paired-device waveform samples into two streams of points, one per input, published
 * through PublishProcessors that subscribers reach via flowables. Each chunk index is taken
 * relative to the first paired chunk and halved, so two chunks share one point. The first sample
 * of a pair waits in pendingPoints until its partner arrives. A sample from an unpaired device
 * clears the start index and pending points but keeps the processors, so subscribers stay
 * attached.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import timber.log.Timber

class WaveformStreamHandler : RemoteEventListener {

    private var processors: List<PublishProcessor<WaveformPoint>> = List(2) { PublishProcessor.create<WaveformPoint>() }

    private var scanningDevices: List<Flowable<WaveformPoint>> = emptyList()

    val flowables: List<Flowable<WaveformPoint>>
        get() = processors.map { it as Flowable<WaveformPoint> }

    private var startIndex: Int? = null

    private val hasStartIndex
        get() = startIndex != null


    private var pendingPoints: MutableList<WaveformPoint?> = MutableList(2, { _ ->  null } )

    override fun onWaveformSample(inputLevel: Float, inputIndex: Int, chunkIndex: Int, pairedDevice: Boolean) {
        if (inputIndex >= 2) {
            zerror("Input index was greater than max num inputs")
            return
        }

        if (!pairedDevice) {
            if (hasStartIndex) {
                reset()
            }
            return
        }

        val startIndex = startIndex ?: run {
            startIndex = chunkIndex
            chunkIndex
        }

        // Example: with startIndex 10, chunks 10 and 11 map to point 0 and chunk 12 maps to point
        // 1.
        val waveformIndex = (chunkIndex - startIndex) / 2

        // The first sample for an index waits as pending, and a second sample with the same index
        // emits the louder of the two levels and clears the slot. A later index ends the wait
        // instead: with point 1 pending, chunk 14 (point 2) emits point 1 alone and keeps point 2
        // pending.
        processors.getOrNull(inputIndex)?.let { processor ->
            pendingPoints.getOrNull(inputIndex)?.let { previousPoint ->
                if (previousPoint.indexInWaveform != waveformIndex) {
                    Timber.w("Dropped a waveform sample at chunk index $chunkIndex - 1")
                    checkCondition(waveformIndex > previousPoint.indexInWaveform, "New waveform stream index was behind the pending one")
                    processor.onNext(previousPoint)
                    pendingPoints[inputIndex] = WaveformPoint(inputLevel, waveformIndex)
                } else {
                    val inputLevel = maxOf(inputLevel, previousPoint.level)

                    processor.onNext(WaveformPoint(inputLevel, waveformIndex))
                    pendingPoints[inputIndex] = null
                }
            } ?: run {
                pendingPoints[inputIndex] = WaveformPoint(inputLevel, waveformIndex)
            }
        } ?: zerror("Unable to get BehaviorProcessor for input $inputIndex")
    }

    private fun reset() {
        startIndex = null

        pendingPoints.forEachIndexed { index, _ ->
            pendingPoints[index] = null
        }
    }
}
