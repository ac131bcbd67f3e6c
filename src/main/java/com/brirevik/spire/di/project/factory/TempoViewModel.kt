/*
 * Connects a tempo and metronome screen to the audio engine. It reads the current project's tempo
 * and time signature streams, exposes the tempo as LiveData and the meter level as a whole
 * percentage, and sends every change through audioEngineControl. Tap-tempo results, typed values
 * and hold-to-repeat timers all reach the engine through applyTempo, which checks the range.
 * onCleared disposes the subscriptions and stops both repeaters.
 */
package com.brirevik.spire.di.project.factory

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.ViewModel
import com.brirevik.spire.control.TapTempoDetector
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.timeline.TimelineDefaults
import com.brirevik.spire.common.extensions.map
import com.brirevik.spire.common.utils.PeriodicTimer2
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.data.metadata.TimeSignature
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import javax.inject.Inject

class TempoViewModel @Inject constructor(
    private val audioEngineControl: AudioEngineControl,
    audioEngineState: RecordingStateProvider,
    projectModelProvider: CurrentProjectProvider
) : ViewModel() {

    private val projectModel = projectModelProvider.getCurrentOrEmptyProject()

    private val tapTempoTimer = TapTempoDetector()
    private val disposable = CompositeDisposable()

    private val decrementTempoRepeater = PeriodicTimer2(100L, { decrementTempo() })
    private val incrementTempoRepeater = PeriodicTimer2(100L, { incrementTempo() })

    val volumePercentage = audioEngineState.meterLevel.map { (it * 100f).toInt() }

    /**
     * Mirrors the project's tempo stream, so decrementTempo and incrementTempo read the last
     * emitted value; before the first emission it is null and they do nothing.
     */
    var tempo: LiveData<Int> =
            projectModel.tempo.run { LiveDataReactiveStreams.fromPublisher(stream) }

    init {
        with(disposable) {
            add(
                    tapTempoTimer.tempoStream.distinctUntilChanged()
                            .subscribe { applyTempo(it) }
            )
            // Passes the project's time-signature denominator to the tap detector whenever it
            // changes.
            add(
                    projectModel.timeSignature.run { stream }.distinctUntilChanged()
                            .subscribe { tapTempoTimer.setDenominator(it.denominator) }
            )
        }
    }

    /**
     * Final gate before the engine: an out-of-range value is reported through zerror and dropped.
     */
    private fun applyTempo(tempo: Int) {
        if (!TimelineDefaults.tempoRange.contains(tempo)) {
            zerror("Invalid tempo: $tempo")
            return
        }
        Timber.d("Setting tempo to $tempo")
        audioEngineControl.setTempo(tempo.toFloat())
    }

    /**
     * Clamps instead of rejecting, so typed input such as 9999 becomes the top of tempoRange.
     */
    private fun applyCoercedTempo(tempo: Int) {
        applyTempo(tempo.coerceIn(TimelineDefaults.tempoRange))
    }

    /**
     * Silently ignores steps that leave the range, so holding increment at the upper bound just
     * stops changing the tempo, with no error.
     */
    private fun applyTempoIfValid(newTempo: Int) {
        if (TimelineDefaults.tempoRange.contains(newTempo)) {
            applyTempo(newTempo)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing here stops tap and time-signature callbacks from reaching the engine after the
        // view model is gone.
        disposable.dispose()
        stopDecrementing()
        stopIncrementing()
    }

    fun decrementTempo() {
        tempo.value?.let { applyTempoIfValid(it - 1) }
    }

    fun incrementTempo() {
        tempo.value?.let { applyTempoIfValid(it + 1) }
    }

    fun isCurrentTimeSignature(timeSignature: TimeSignature) =
            timeSignature == projectModel.timeSignature.value

    fun resetTapTempo() = tapTempoTimer.onTap()
    fun setMetronomeEnabled(on: Boolean) = audioEngineControl.setMetronomeEnabled(on)

    fun setTempoFromString(tempoString: String) {
        // Unparseable input keeps the current tempo, or the default when there is none
        val newTempo: Int = try {
            // toInt does not trim, so input like " 90" throws and takes the fallback below.
            tempoString.toInt()
        } catch (e: NumberFormatException) {
            tempo.value ?: 120
        }
        applyCoercedTempo(newTempo)
    }

    fun setTimeSignature(timeSignature: TimeSignature) {
        if (!TimelineDefaults.timeSignatures.contains(timeSignature)) {
            zerror("Unsupported time signature")
        } else {
            audioEngineControl.setTimeSignature(timeSignature)
        }
    }

    /**
     * Maps the 0–100 scale to 0.0–1.0, for example 50 becomes 0.5.
     */
    fun setVolumePercentage(volumePercentage: Int) =
            audioEngineControl.setMetronomeVolume(volumePercentage / 100f)

    fun startDecrementing() = decrementTempoRepeater.start()
    fun startIncrementing() = incrementTempoRepeater.start()

    /**
     * The isRunning check lets onCleared call this even when the repeater never started.
     */
    fun stopDecrementing() {
        if (decrementTempoRepeater.isRunning) {
            decrementTempoRepeater.stop()
        }
    }

    fun stopIncrementing() {
        if (incrementTempoRepeater.isRunning) {
            incrementTempoRepeater.stop()
        }
    }
}
