/*
 * Builds live per-input waveforms while recording is armed, turning each input's stream of
 * WaveformPoint levels into a growing list of samples exposed as WaveformSource. The init block
 * wires two state streams: arming starts one subscription per input and disarming disposes them,
 * while each true value of isRecording clears the lists. Samples sit at 12 per second, offset from
 * the playhead at arm time. pointCount holds that offset, padModel fills it with Silence, and each
 * point's indexInWaveform is added to it. Gaps between received points are filled by linear
 * interpolation.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.remote.WaveformPoint
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor

class RecordingWaveformAccumulator(private val recordingWaveformPointsByInput: List<Flowable<WaveformPoint>>,
                                   remoteAudioEngineState: RecordingStateProvider) {

    /**
     * One holder per input stream, matched by list position; accumulatedWaveformModels exposes
     * these same holders as WaveformSource.
     */
    private val models = List(recordingWaveformPointsByInput.size) { WaveformDataHolder(BehaviorProcessor.create(), mutableListOf()) }
    val accumulatedWaveformModels: List<WaveformSource> = models

    private val subscriptions = CompositeDisposable()
    /**
     * Non-null only between a completed startAccumulating and the next stopAccumulating; it holds
     * the point subscriptions so they can be disposed together.
     */
    private var accumulation: CompositeDisposable? = null
    /**
     * Sample offset of the arm-time playhead, which is added to every incoming indexInWaveform.
     */
    private var pointCount = 0

    init {
        subscriptions.add(remoteAudioEngineState.isRecording.flowable.subscribe { recording ->
            if (recording) clearWaveforms()
        })

        // distinctUntilChanged stops a repeated true from reaching startAccumulating a second
        // time.
        subscriptions.add(remoteAudioEngineState.isRecordingArmed.flowable.distinctUntilChanged().subscribe { recordingArmed: Boolean ->
            if (recordingArmed) {
                startAccumulating(remoteAudioEngineState.playheadSeconds2.value)
            } else {
                stopAccumulating()
            }
        })
    }

    private fun startAccumulating(positionTimeInSeconds: Float) {
        if (accumulation != null) {
            zerror("Attempted to start accumulating while already accumulating")
        }

        // set the point count to reflect the beginning timestamp of the recording
        pointCount = pointCountFor(positionTimeInSeconds)

        val newAccumulation = CompositeDisposable()
        // If an input has no matching holder, the method reports it and returns before assigning
        // accumulation, so accumulation remains null.
        recordingWaveformPointsByInput.forEachIndexed { index, subscription ->
            models.getOrNull(index)?.let {
                padModel(it)
                newAccumulation.add(subscribeToPoints(it, subscription))
            } ?: run {
                zerror("No RecordingWaveformModel found for input $index")
                return
            }
        }
        accumulation = newAccumulation
    }

    private fun stopAccumulating() {
        // add a final sample at the end to ensure that the nib shoes for the entire
        // remaining duration of the recording
        models.forEach {
            if (!it.mutableWaveformData.isEmpty()) {
                val last = it.mutableWaveformData.last()
                it.mutableWaveformData.add(last)
                it.mutableWaveformData.add(last)
            }
        }

        // Disposing stops the point subscriptions, so points arriving after disarm are not
        // appended; when nothing is accumulating the call does nothing.
        accumulation?.dispose()
        accumulation = null
    }

    private fun subscribeToPoints(model: WaveformDataHolder, pointsSubscription: Flowable<WaveformPoint>) : Disposable {
        return pointsSubscription.subscribe { point ->
            appendPoints(model.mutableWaveformData, point.level, point.indexInWaveform)
            model.changes.onNext(Unit)
        }
    }

    private fun appendPoints(data: MutableList<WaveformSample>, level: Float, indexInWaveform: Int) {
        val totalWaveformPoints = pointCount + indexInWaveform
        // Points must land at or after the last index. For example, with pointCount 24 and a list
        // of 24 Silence samples, indexInWaveform 0 gives a total of 24 and missingPoints 1, so one
        // sample at the full level is appended.
        if (checkCondition(totalWaveformPoints >= data.size - 1, "Attempted to add point to waveform at existing point index") != null) {

            val lastLevel = data.lastOrNull()?.amplitude ?: 0f
            val missingPoints = totalWaveformPoints - data.size + 1

            // Steps from the last amplitude, or 0 for an empty list, up to level and ends exactly
            // on it: going from 0 to 1 over 4 missing points adds 0.25, 0.5, 0.75 and 1. When the
            // total equals data.size - 1, missingPoints is 0 and nothing is added.
            for (i in 1..missingPoints) {
                val interpolated = lastLevel + (i.toFloat() / missingPoints) * (level - lastLevel)
                data.add(WaveformSample.Point2(interpolated))
            }
        }
    }

    private fun clearWaveforms() {
        models.forEach {
            // Replaces the list; point handlers read mutableWaveformData on each point, so they write
            // into the new one.
            it.mutableWaveformData = mutableListOf()
            // Re-pads only while armed, so the new list keeps the arm-time offset of pointCount
            // Silence samples.
            if (accumulation != null) padModel(it)
        }
    }

    /**
     * Pad waveforms with 0s for each previous point so that the recording draws at the correct
     * location
     */
    private fun padModel(model: WaveformDataHolder) {
        val data = model.mutableWaveformData
        val samples = List(pointCount) { WaveformSample.Silence }
        data.addAll(samples)
    }

    // 12 waveform points per second of recording
    private fun pointCountFor(timeInSeconds: Float): Int {
        // Truncates toward zero, so 2.5 s gives 30 points and 0.1 s gives 1.
        return (timeInSeconds * 12).toInt()
    }
}
