package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.combinePrevious
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.skipFirst
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.control.TempoCalculator
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.TransportState.PLAYING
import com.brirevik.spire.remote.TransportState.RECORDING
import com.brirevik.spire.remote.TransportState.STOPPED
import com.brirevik.spire.timeline.TimelineRegion
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.BehaviorProcessor
import java.util.Optional

/**
 * Manages mixing and interpolating of multiple playhead values, and controls the
 * global playhead when necessary.
 */
class PlaybackController(
        private val playheadAutoAdvancer: PlayheadAnimator,
        transportState: ReadableValue<TransportState>,
        private val recording: ReadableValue<Boolean>,
        private val currentProject: ReadableValue<Optional<ProjectState2>>
) : Disposable {

    /**
     * Represents the different modes of playback.
     */
    sealed class PlaybackMode(val seconds: Float) {
        /**
         * When playing back project normally
         */
        object Idle : PlaybackMode(0f)

        /**
         * @param _delaySeconds The number of seconds of preroll before the current playhead.
         */
        data class Preroll(private val _delaySeconds: Float) : PlaybackMode(_delaySeconds)

        /**
         * @param beatInSeconds The number of seconds to "linger" before
         *                      incrementing the beat
         *
         * @param totalBeats    The total number of beats.
         */
        data class CountIn(val beatInSeconds: Float,
                           val totalBeats: Int)
            : PlaybackMode(totalBeats * beatInSeconds)
    }


    private val subscriptions = CompositeDisposable()

    /**
     * The default of 0 means the merged stream emits 0 as soon as it is subscribed.
     */
    private val localPlayhead = BehaviorProcessor.createDefault(0f)

    private val localPlayheadSeconds = BehaviorProcessor.createDefault(0f)

    // This is the stream of playhead events and is the source of
    // global playhead emissions.
    private val playheadStream = Flowable.merge(localPlayhead, playheadAutoAdvancer.level, localPlayheadSeconds)

    // Global playhead source -- activated when there are playhead emissions
    private val playheadSource = BehaviorProcessor.create<Float>()

    // The public, read-only playhead
    val playhead = ObservableValue(0f, playheadSource)

    // Count-in fields
    private val countInRunning = BehaviorValue(false)
    val isCountInRunning: ReadableValue<Boolean> = countInRunning

    private val countInBeat = BehaviorValue(Optional.empty<Int>())
    val countInBeatValue: ReadableValue<Optional<Int>> = countInBeat

    private var timer: CountdownTimer? = null

    // Preroll fields
    private val prerollRemaining = BehaviorValue(0f)
    val prerollRemainingValue: ReadableValue<Float> = prerollRemaining

    private val _prerollRegion = BehaviorValue(Optional.empty<TimelineRegion>())
    val prerollRegion: ReadableValue<Optional<TimelineRegion>> = _prerollRegion
    /**
     * True while a preroll region is set; clearState empties it.
     */
    val prerollActive: ReadableValue<Boolean> = ObservableValue(false,
            prerollRegion.stream
                    .map { it.isPresent }
    )

    // Transport State fields
    private var lastTransportState = STOPPED

    // Misc. fields
    private var lastPlayhead = 0f
    private var startedFromZero = false

    // Indicates that recording is happening
    private val recordingFlag = BehaviorValue(false)
    val isRecording: ReadableValue<Boolean> = recordingFlag


    init {
        // Handle multiple playhead events, dispatching to the global playhead
        subscriptions.add(playheadStream.subscribe { playheadSource.onNext(it) })

        subscriptions.add(transportState.stream.subscribe {
            // Stop only on STOPPED. PLAYING and RECORDING keep a running animation so it is not
            // restarted below.
            if (it == STOPPED && playheadAutoAdvancer.isRunning()) {
                playheadAutoAdvancer.stop()
            }

            // Capture start state if we're about to begin
            val recordingStarts = it == RECORDING
            // On RECORDING, lastTransportState keeps the state from before recording, so
            // computeMode can tell whether recording began during playback. captureStartState must
            // run before computeMode because computeMode reads startedFromZero.
            if (recordingStarts) captureStartState() else lastTransportState = it

            if (it != STOPPED) {
                val currentPlayhead = playhead.value
                val mode = computeMode()

                applyMode(mode, currentPlayhead, recordingStarts)

                // If the animation was previously canceled or never started,
                // create new playhead interpolation
                if (!playheadAutoAdvancer.isRunning()) {
                    // Both processors replay their latest value on subscribe, so skipFirst drops
                    // that stale value and startWith makes the animation begin at the playhead
                    // read above; later seeks or local updates retarget it.
                    val target = Flowable.merge(localPlayheadSeconds.skipFirst(), localPlayhead.skipFirst()).startWith(currentPlayhead)

                    // The animation lasts mode.seconds (0 for Idle). Only when it completes are
                    // count-in and preroll state cleared and the recording flag set.
                    playheadAutoAdvancer.animateTo(target, mode.seconds, { clearState(); setRecordingFlag(recordingStarts) })
                }
            }
        })

        // When recording stops (i.e. falling transition) we handle it by clearing state
        // if the playhead is in the same position
        subscriptions.add(recording.stream.combinePrevious()
                .filter { (previous, latest) -> previous == true && !latest }
                .map { (_, latest) -> latest }
                .subscribe {
                    setRecordingFlag(false)
                    // State is cleared only if the playhead is exactly where it was when recording
                    // began (exact float comparison).
                    if (playhead.value == lastPlayhead) {
                        clearState()
                    }
                })

        // This overwrites the start time set in applyMode with the animator's position for as long
        // as it emits.
        subscriptions.add(playheadAutoAdvancer.position.subscribe { prerollRemaining.setValue(it) })
    }

    private fun setRecordingFlag(value: Boolean) = recordingFlag.setValue(value)

    // Helper function to compute the appropriate playback mode.
    private fun computeMode(): PlaybackMode = when {
        !recording.value -> PlaybackMode.Idle
        else -> {
            val project = currentProject.value.getOrNull()
            if (project != null) {
                when {
                // Start from non-zero position. Do preroll.
                    !startedFromZero && lastTransportState != PLAYING -> {
                        // Preroll is capped at 4 seconds and at the playhead itself. At playhead
                        // 2.5 the preroll is 2.5 and starts at 0; at playhead 10 it is 4 and
                        // starts at 6.
                        PlaybackMode.Preroll(minOf(playhead.value, 4f))
                    }
                // Start from zero position. Do count-in.
                    startedFromZero && project.isMetronomeOn.value -> {
                        val tempo = project.tempo.value
                        val timeSignature = project.timeSignature.value
                        val beatsPerMin = TempoCalculator.computeTempo(tempo, timeSignature.denominator)
                        val beatValue = TempoCalculator.normalizeBeats(timeSignature.numerator)

                        PlaybackMode.CountIn(beatsPerMin, beatValue)
                    }
                    // In all other cases, ignore.
                    else -> PlaybackMode.Idle
                }
            } else {
                PlaybackMode.Idle
            }
        }
    }

    private fun createCountInTimer(countIn: PlaybackMode.CountIn): CountdownTimer {
        // Example: 0.5 s beats with 4 total beats give a 2000 ms timeout and a 500 ms tick
        // interval.
        val totalDurationInMs = countIn.seconds * 1000
        val intervalInMs = countIn.beatInSeconds * 1000

        // An empty beat counts as 0. Each tick advances it by one up to totalBeats, then the next
        // tick empties it, and finishing empties it again.
        return CountdownTimer(
                startTime = totalDurationInMs.toLong(),
                interval = intervalInMs.toLong(),
                onTick = { _ ->
                    val currentNumber = countInBeat.value.let { if (it.isPresent) it.get() else 0 }
                    val next = if (currentNumber < countIn.totalBeats) Optional.of(currentNumber + 1) else Optional.empty()
                    countInBeat.setValue(next)
                }, onFinish = {
            countInBeat.setValue(Optional.empty<Int>())
        }
        )
    }

    /**
     * Resets any module state that is active
     */
    private fun clearState() {
        countInRunning.reset()
        // Nulling the timer keeps a later clearState from stopping it again.
        timer?.stop()
        timer = null
        countInBeat.reset()
        _prerollRegion.reset()
    }

    /**
     * Idle sets the recording flag at once. CountIn and Preroll leave it to the animation's
     * completion callback.
     */
    private fun applyMode(mode: PlaybackMode, currentPlayhead: Float, recordingStarts: Boolean) {
        when (mode) {
            is PlaybackMode.CountIn -> {
                timer = createCountInTimer(mode)
                timer?.start()
            }
            is PlaybackMode.Preroll -> {
                val startTime = currentPlayhead - mode.seconds
                prerollRemaining.setValue(startTime)
                Optional.of(TimelineRegion(startTime, currentPlayhead))
                        .also { _prerollRegion.setValue(it) }
            }
            is PlaybackMode.Idle -> {
                // Do not clear state; just set record flag
                setRecordingFlag(recordingStarts)
            }
        }
    }

    private fun captureStartState() {
        currentProject.value.getOrNull()?.let {
            // The exact comparison means any nonzero playhead, however small, leads to preroll
            // rather than count-in. Without a project, none of these fields change.
            startedFromZero = playhead.value == 0f
            lastPlayhead = playhead.value
            if (it.isMetronomeOn.value && startedFromZero) countInRunning.setValue(true)
        }
    }

    fun reset() {
        clearState()
        // The animator is stopped before seeking to 0.
        playheadAutoAdvancer.stop()
        seek(0f)
        recordingFlag.reset()
        lastPlayhead = 0f
        lastTransportState = STOPPED
        startedFromZero = false
    }

    fun seek(position: Float) {
        localPlayheadSeconds.onNext(position)
    }

    fun updateLocalPlayhead(position: Float) {
        localPlayhead.onNext(position)
    }

    override fun dispose() = subscriptions.dispose()
    override fun isDisposed() = subscriptions.isDisposed
}
