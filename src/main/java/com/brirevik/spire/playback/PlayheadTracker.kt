/*
 * Projects a smoothly advancing playhead between sparse ground-truth updates by adding the time
 * elapsed since the frame tick that was current when each update arrived. animateTo starts a
 * FrameRenderLoop that feeds tick times into a processor; after the first tick, every ground-truth
 * value is paired with the latest tick, and combineLatest recomputes the projection on each new
 * frame. The two output BehaviorProcessors outlive each run: position always gets the projection,
 * while level stays on the last ground truth until the start delay has passed.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.utils.FrameRenderLoop
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.processors.BehaviorProcessor
import io.reactivex.rxkotlin.Flowables

class PlayheadTracker : PlayheadAnimator {

    private var ticker: FrameRenderLoop? = null
    private var tickSubscription: CompositeDisposable? = null
    /**
     * True once the start delay is over or was zero; it limits completion to one call per
     * animateTo run, and stop clears it.
     */
    private var noStartDelay = false

    /**
     * Tags each projection with whether the start delay is still running; the delay variant also
     * carries its ground truth so level can stay on it.
     */
    private sealed class PlayheadState(val playhead: Float) {
        data class PlayheadAfterStartDelay(private val _value: Float) : PlayheadState(_value)
        data class StartDelayPlayhead(private val _value: Float, val lastGroundTruthPlayhead: Float) : PlayheadState(
            _value
        )
    }


    private val playheadSubject: BehaviorProcessor<Float> = BehaviorProcessor.create()
    override val level: Flowable<Float> = playheadSubject

    private val outputSubject: BehaviorProcessor<Float> = BehaviorProcessor.create()
    override val position: BehaviorProcessor<Float> = outputSubject

    override fun animateTo(
        groundTruthPlayhead: Flowable<Float>,
        startDelay: Float,
        completion: (() -> Unit)?
    ) {

        // Tears down the previous run's ticker and subscriptions and resets the flag, so only one
        // loop feeds the shared processors.
        stop()

        noStartDelay = startDelay == 0.0f

        val tickProcessor = BehaviorProcessor.create<Long>()
        val groundTruthAndLastTick = BehaviorProcessor.create<Pair<Float, Long>>()

        tickSubscription = CompositeDisposable()

        // On the first tick, start pairing each ground truth playhead with the latest tick time.
        fun processEmission() {
            tickSubscription?.add(
                tickProcessor
                    .take(1)
                    .subscribe { tickSubscription?.add(groundTruthPlayhead.map { groundTruthPlayhead ->
                        groundTruthAndLastTick.onNext(Pair(groundTruthPlayhead, tickProcessor.value ?: 0L)) }.subscribe()) }
            )
        }

        processEmission()

        fun calculatePlayhead(
            groundTruthPlayhead: Float,
            lastTickMillis: Long,
            renderTimeMillis: Long,
            startDelay: Float
        ): PlayheadState {
            // Example: ground truth 10.0 paired with tick 1000 ms, startDelay 0.5, frame at 1300
            // ms gives 0.3 s elapsed and playhead 9.8, still delayed; at 1600 ms it gives 0.6 s
            // and 10.1, past the delay.
            val timeSinceLastTick = (renderTimeMillis - lastTickMillis).toFloat() / 1000
            val playhead = (timeSinceLastTick + groundTruthPlayhead) - startDelay

            // Elapsed time counts from the tick paired with the latest ground truth, so each new
            // ground-truth value reopens the delay window; completion still fires only the first
            // time it is passed.
            return if (timeSinceLastTick <= startDelay) {
                PlayheadState.StartDelayPlayhead(playhead, groundTruthPlayhead)
            } else {
                PlayheadState.PlayheadAfterStartDelay(playhead)
            }
        }

        fun onProcessFinished(playheadState: PlayheadState) {
            when (playheadState) {
                is PlayheadState.StartDelayPlayhead -> {
                    outputSubject.onNext(playheadState.playhead)
                    playheadSubject.onNext(playheadState.lastGroundTruthPlayhead)
                }

                is PlayheadState.PlayheadAfterStartDelay -> {
                    // With startDelay zero the flag starts true, so completion is not invoked in
                    // that run.
                    if (!noStartDelay) {
                        noStartDelay = true
                        completion?.invoke()
                    }
                    outputSubject.onNext(playheadState.playhead)
                    playheadSubject.onNext(playheadState.playhead)
                }
            }
        }

        // Emits nothing until both a paired ground truth and a tick exist, then recomputes on
        // every new value from either side.
        val processFlow = Flowables.combineLatest(
            groundTruthAndLastTick,
            tickProcessor
        ) { groundTruthAndLastTick, renderTimeMillis ->
            calculatePlayhead(groundTruthAndLastTick.first, groundTruthAndLastTick.second, renderTimeMillis, startDelay = startDelay)
        }

        tickSubscription?.add(
            processFlow
                .subscribe(::onProcessFinished)
        )

        ticker = FrameRenderLoop {
            tickProcessor.onNext(it)
        }

        ticker?.start()
    }

    /**
     * False after stop, because stop sets the ticker to null.
     */
    override fun isRunning(): Boolean = ticker?.isScheduled ?: false

    override fun stop() {
        ticker?.stop()
        tickSubscription?.dispose()

        tickSubscription = null
        ticker = null
        noStartDelay = false
    }

}
