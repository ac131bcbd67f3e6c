package com.brirevik.spire.project.ui.waveform

import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.Size
import com.brirevik.spire.common.utils.FrameRenderLoop
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.project.model.WaveformSample
import com.brirevik.spire.waveform.edit.downsampleBy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function3
import io.reactivex.processors.BehaviorProcessor

/**
 * Manages the drawn path and dim region state for a waveform view.
 *
 * @param timelineDuration Provides the current value for the duration shown in the timeline.
 * @param waveformDataStream Provides new waveform data periodically.
 * @param playheadSeconds Provides the current playhead location.
 * @param disposable Disposable container to avoid leaky subscriptions
 * @param isRecordingOnThisTrack Provides a value that indicates when recording is active on this track.
 * @param recordingStartTime Provides the time at which recording started.
 * @param tracksPlayheadDuringRecording When the track is recording, does the view track the
 * playhead?
 */
class WaveformPresenter(
        private val timelineDuration: ReadableValue<Float>,
        waveformDataStream: Flowable<List<WaveformSample>>,
        private val playheadSeconds: ReadableValue<Float>,
        disposable: CompositeDisposable,
        isRecordingOnThisTrack: ReadableValue<Boolean>,
        recordingStartTime: ReadableValue<Float>,
        private val tracksPlayheadDuringRecording: ReadableValue<Boolean>,
        private val viewSize: ReadableValue<Size>,
        isCarnival: ReadableValue<Boolean>
) {
    /**
     * Passed to WaveformDownsampler.downsample as the output argument and then emitted itself, so
     * every emission is this same list instance.
     */
    private val waveformSamples = mutableListOf<WaveformSample>()

    /**
     * BehaviorProcessor replays the latest path to new subscribers.
     */
    private val pathSubject: BehaviorProcessor<Path> = BehaviorProcessor.create()
    /** Emits instances of [Path], which represent drawn waveforms for this presenter. */
    val pathStream: Flowable<Path> = pathSubject

    private val dimRegionSubject = BehaviorValue(RectF())
    /** Emits instances of [RectF], representing the area which is currently being recorded. */
    val dimRegionStream = dimRegionSubject.stream

    /**
     * The step size when reading data points from the waveform, derived from the timeline duration.
     */
    private val downsampleFactor = ObservableValue<Int>(0,
            timelineDuration.stream.map { WaveformScale.downsampleFactorFor(WaveformScale.clampScale(it)) })

    /**
     * viewSize only triggers recomputation; its value is ignored in the combiner.
     * distinctUntilChanged skips repeated equal sizes and factors.
     */
    private val downsampledWaveformData =
            Flowable.combineLatest(viewSize.stream.distinctUntilChanged(),
                    waveformDataStream,
                    downsampleFactor.stream.distinctUntilChanged(),
                    Function3<Size, List<WaveformSample>, Int, List<WaveformSample>> {
                        _, waveformData, downsampleFactor ->
                        waveformData.downsampleBy(downsampleFactor, waveformSamples)
                        waveformSamples
                    })

    /**
     * Holds an empty path and a (0, 0) end point until the first waveform data arrives.
     */
    private val waveformPathPairSubject = ObservableValue<WaveformPathPair>(WaveformPathPair(Path(), PointF()),
            downsampledWaveformData
                    .map { waveform -> WaveformPathBuilder.buildPath(waveform) })


    // Holds the transformed path; every transformation writes into this same instance.
    private var scaledPath = Path()
    // The waveform has drawn data that needs to be sent
    private var pathDirty = true
    /**
     * Redraws happen on frame ticks; state changes only set pathDirty, so several changes within
     * one frame produce one emission.
     */
    private var frameClock = FrameRenderLoop({ redrawPath() })

    val carnival = isCarnival

    init {
        // Rescales whenever the path pair or the timeline duration changes.
        disposable.add(Flowable
                .combineLatest(waveformPathPairSubject.stream,
                        timelineDuration.stream,
                        BiFunction { waveFormPathPair, duration -> waveFormPathPair to duration })
                .subscribe { (waveformPathPairing, duration) ->
                    transformPath(waveformPathPairing.waveformPath, viewSize.value, duration)
                    markPathDirty()
                })

        disposable.add(playheadSeconds.stream.distinctUntilChanged()
                .subscribe {
                    // The dim region follows the playhead only while this track is recording.
                    if (!isRecordingOnThisTrack.value) {
                        return@subscribe
                    }

                    val scaledSize = viewSize.value
                    val startTime = recordingStartTime.value
                    updateDimRegion(scaledSize, startTime, it)

                    markPathDirty()
                })

        // Clears the dim region to an empty rect when recording stops.
        disposable.add(isRecordingOnThisTrack.stream
                .filter { !it }
                .subscribe { dimRegionSubject.setValue(RectF()) })

        // The clock runs from construction until stopFrameClock is called.
        startFrameClock()
    }

    private fun markPathDirty() {
        this.pathDirty = true
    }

    private fun redrawPath() {
        if (!pathDirty) {
            return
        }
        val path =
                if (!tracksPlayheadDuringRecording.value)
                    // Without playhead tracking, the already scaled path is emitted as is.
                    scaledPath
                else {
                    val currentUnscaledWaveformPathPair = waveformPathPairSubject.value
                    val playheadSeconds = playheadSeconds.value
                    val downsampleFactor = downsampleFactor.value

                    val appendedPath =
                            WaveformPathBuilder.appendDimmedRegion(currentUnscaledWaveformPathPair, playheadSeconds, downsampleFactor)

                    // transformPath writes into scaledPath, so both branches emit the same Path
                    // instance.
                    transformPath(appendedPath, viewSize.value, timelineDuration.value)
                }
        pathSubject.onNext(path)
        pathDirty = false
    }

    private fun updateDimRegion(scaledSize: Size, recordingStartTime: Float, playheadSeconds: Float) {
        // Zero width leaves the previous rectangle in place.
        if (scaledSize.width == 0) return

        // View width over the clamped duration gives pixels per second: width 1000 and duration 20
        // give 50, so 4 s is at x = 200.
        val playheadPixels = WaveformScale.samplesToPoints(scaledSize.width, timelineDuration.value) * playheadSeconds

        // When tracking the playhead, dim from the playhead to the right hand side of the view;
        // otherwise dim from the snapped recording start to the playhead.
        val rectangle =
                if (tracksPlayheadDuringRecording.value)
                    RectF(playheadPixels, 0f, scaledSize.width.toFloat(), scaledSize.height.toFloat())
                else {
                    // The left edge is the recording start snapped down to the downsample step.
                    val snappedDimOffset = WaveformScale.snapToDownsampleStep(recordingStartTime, scaledSize.width, timelineDuration.value)
                    RectF(snappedDimOffset, 0f, playheadPixels, scaledSize.height.toFloat())
                }

        dimRegionSubject.setValue(rectangle)
    }

    private fun transformPath(path: Path, size: Size, duration: Float): Path {
        val scaleMatrix = WaveformPathBuilder.createScaleMatrix(size, duration)
        // Path.transform with a destination writes into scaledPath and leaves the source path
        // unchanged.
        path.transform(scaleMatrix, scaledPath)

        return scaledPath
    }

    fun startFrameClock() {
        frameClock.start()
    }
    fun stopFrameClock() {
        frameClock.stop()
    }
}
