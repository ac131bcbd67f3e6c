/*
 * Turns switches between zoomed-in and zoomed-out timeline states into an animated sequence of
 * waveform paths. When the region's zoomed-in flag changes, keyframes are built on a computation
 * thread from the current waveform data, region, timeline duration and view size using
 * WaveformTransitionFactory. They are then played on the main thread by an object animator that
 * sets currentTransitionData. Each set transforms the stored path and publishes it on pathStream.
 * Zooming out replays the last zoom-in keyframes in reverse, so keyframeList carries state from
 * one zoom to the next, and the path stream goes back to empty when an animation ends.
 */
package com.brirevik.spire.project.ui.waveform

import android.animation.Animator
import android.animation.Keyframe
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Path
import android.util.Property
import android.util.Size
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.project.ui.AnimatorFactory
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.model.WaveformSample
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.Optional

class ZoomedWaveformRenderer(
    private val timelineDuration: ReadableValue<Float>,
    visibleTimelineRegion: ReadableValue<VisibleTimelineRegion>,
    waveformData: ReadableValue<List<WaveformSample>>,
    private val viewSize: ReadableValue<Size>,
    disposable: CompositeDisposable
) {
    /**
     * Holds the animator that is currently running, so that a new animation can cancel it and
     * isAnimating can report on it.
     */
    private var animator: ValueAnimator? = null
    /**
     * Every assignment, including each animation frame set through WaveformTransitionProperty,
     * builds a newly transformed path; assigning null publishes an empty Optional instead.
     */
    var currentTransitionData: WaveformTransitionData? = null
        set(value) {
            field = value
            pathSubject.value =
                    value?.let {
                        Optional.of(transformPath(it.unscaledWaveformPath,
                                it.downsampleFactor, it.currentPixelsPerPoint,
                                it.currentStartTimeOffset, viewSize.value))
                    } ?: Optional.empty()
        }
    /**
     * Starts empty, so subscribers see no path until the first animation frame arrives.
     */
    private val pathSubject = BehaviorValue<Optional<Path>>(Optional.empty())

    /** A stream of waveform paths for rendering. */
    val pathStream: ReadableValue<Optional<Path>>
        get() = pathSubject
    /**
     * Holds the last keyframes built for a zoom in. It starts empty, so a zoom out before any zoom
     * in produces an empty list, which animateKeyframes skips.
     */
    private var keyframeList = KeyframeList(emptyList(), false)

    val isAnimating: Boolean
        get() = animator?.isRunning ?: false

    init {
        // Because of distinctUntilChanged on isZoomedIn, only a change between zoomed in and
        // zoomed out triggers an animation, not other region changes. The map step reads each
        // input's current value rather than the emitted item.
        disposable.add(visibleTimelineRegion.flowable
                .map { it.isZoomedIn }
                .distinctUntilChanged()
                .observeOn(Schedulers.computation())
                .map {
                    // RxJava does not allow null items, so the possibly-null result of
                    // buildKeyframes is wrapped in an Optional.
                    Optional.ofNullable(
                            buildKeyframes(waveformData.value,
                                    visibleTimelineRegion.value, timelineDuration.value,
                                    viewSize.value))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { keyframeOptional ->
                    keyframeOptional.getOrNull()?.let {
                        animateKeyframes(it)
                    } ?: Timber.d("Got null keyframe data, not running animation")
                })
    }

    /**
     * Run an animation based on this keyframe data. This will run forwards or backwards based on
     * whether we're zooming in or out.
     */
    private fun animateKeyframes(keyframeData: KeyframeList) {
        if (keyframeData.keyframes.isEmpty()) {
            Timber.d("Keyframe list was empty, not animating.")
            return
        }

        // The custom evaluator interpolates WaveformTransitionData between keyframes, and the
        // animator writes each result through WaveformTransitionProperty.
        val holder = PropertyValuesHolder.ofKeyframe(WaveformTransitionProperty,
                *keyframeData.keyframes.toTypedArray())
        holder.setEvaluator(WaveformTransitionEvaluator())
        val newAnimator = AnimatorFactory.createObjectAnimator(this@ZoomedWaveformRenderer, holder)

        newAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator?) {
                // no-op
            }

            // Setting the data to null publishes an empty path once the animation finishes.
            override fun onAnimationEnd(animator: Animator?) {
                currentTransitionData = null
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationStart(animator: Animator?) {
            }

        })

        // Cancelling a running Android animator also calls its onAnimationEnd, which clears the
        // path just before the new animator starts setting it.
        animator?.cancel()
        if (keyframeData.shouldRunInReverse) {
            // Reversing plays the keyframes from fraction 1 back to 0, so a zoom out retraces the
            // last zoom in from its end.
            newAnimator.reverse()
        } else {
            newAnimator.start()
        }

        animator = newAnimator
    }

    /**
     * Build keyframes for animation.
     *
     * @return Generated keyframe list.
     */
    private fun buildKeyframes(
        rawWaveformData: List<WaveformSample>,
        visibleTimelineRegion: VisibleTimelineRegion,
        timelineDuration: Float,
        viewSize: Size
    ): KeyframeList? {
        // Reverse the last keyframe transitions if we're zooming out.
        if (!visibleTimelineRegion.isZoomedIn) {
            // Reuses the stored keyframes unchanged and only flips the direction.
            return keyframeList.copy(shouldRunInReverse = true)
        }

        // The zoom always starts from the whole timeline, running from 0 to timelineDuration.
        val initialRegion = VisibleTimelineRegion(0F, 0F, timelineDuration, false)
        val keyframeTimelineDuration = timelineDuration
        val elapsedTime = 0F

        val transitionGroup =
                WaveformTransitionFactory.buildTransitions(rawWaveformData, initialRegion, visibleTimelineRegion, keyframeTimelineDuration, viewSize)
                ?: run {
                    Timber.d("Failed to get waveform transition group. Not getting animation keyframes.")
                    return null
                }

        val transitionDuration = transitionGroup.duration
        var elapsedTime1 = elapsedTime
        val keyframes = mutableListOf<Keyframe>()

        // Each step adds a start keyframe and an end keyframe. For example, steps with
        // relativeDuration 2 and 6 give a group duration of 8, and keyframes land at fractions 0,
        // 0.25, 0.25 and 1.0. The shared 0.25 makes the animation jump from one step's end state
        // to the next step's path.
        transitionGroup.transitions.forEach { data ->
            val startingKeyframe =
                    Keyframe.ofObject(elapsedTime1, data)
            keyframes.add(startingKeyframe)
            elapsedTime1 += data.relativeDuration / transitionDuration

            // Add another keyframe at the end of this step whose initial values are the final
            // region's values, so the step ends on its final region.
            val endingKeyFrame =
                    Keyframe.ofObject(elapsedTime1,
                            data.copy(unscaledWaveformPath = data.unscaledWaveformPath,
                                    downsampleFactor = data.downsampleFactor,
                                    currentPixelsPerPoint = data.finalRegionPixelsPerPoint,
                                    currentStartTimeOffset = data.finalRegionStartTimeOffset,
                                    finalRegionPixelsPerPoint = data.finalRegionPixelsPerPoint,
                                    finalRegionStartTimeOffset = data.finalRegionStartTimeOffset,
                                    relativeDuration = data.relativeDuration))
            keyframes.add(endingKeyFrame)
        }

        // Stored on this thread so the next zoom out reverses exactly what was just built.
        return KeyframeList(keyframes, false).also { keyframeList = it }
    }

    /**
     * Transform a path to display onscreen.
     *
     * @param path Path to transform.
     * @param downsampleFactor Downsample factor of this path.
     * @param currentPixelsPerPoint Width of each sample at the current zoom level.
     * @param currentStartTimeOffset Time that the visible data begins in the current zoom level.
     * @param viewSize Size of the view that this path will be displayed in.
     *
     * @return Transformed path.
     */
    private fun transformPath(
        path: Path,
        downsampleFactor: Int,
        currentPixelsPerPoint: Float,
        currentStartTimeOffset: Float,
        viewSize: Size
    ): Path {
        // Converts the start offset into units of the downsampled path. For example, if
        // secondsToPixels gives 400 and the factor is 4, the path shifts left by 100 units.
        val transformedData = WaveformScale.secondsToPixels(currentStartTimeOffset) / downsampleFactor

        val height = viewSize.height
        val matrix = Matrix()
        // Both are post operations, so the translation applies first in unscaled path units, and
        // the scale then widens each point to currentPixelsPerPoint and stretches y by the view
        // height.
        matrix.postTranslate(-transformedData, 0F)
        matrix.postScale(currentPixelsPerPoint, height.toFloat())
        val outPath = Path()
        path.transform(matrix, outPath)
        return outPath
    }

    /**
     * Lets the animator read and write currentTransitionData on this renderer.
     */
    object WaveformTransitionProperty : Property<ZoomedWaveformRenderer,
            WaveformTransitionData>(
            WaveformTransitionData::class.java, "currentWaveformTransitionData") {
        override fun get(
            zoomedWaveformRenderer: ZoomedWaveformRenderer
        ): WaveformTransitionData? {
            return zoomedWaveformRenderer.currentTransitionData
        }

        override fun set(
            zoomedWaveformRenderer: ZoomedWaveformRenderer,
            currentWaveformTransitionData: WaveformTransitionData
        ) {
            zoomedWaveformRenderer.currentTransitionData = currentWaveformTransitionData
        }
    }

    /**
     * shouldRunInReverse chooses between reverse() and start() for the same keyframes.
     */
    private data class KeyframeList(val keyframes: List<Keyframe>, val shouldRunInReverse: Boolean)
}
