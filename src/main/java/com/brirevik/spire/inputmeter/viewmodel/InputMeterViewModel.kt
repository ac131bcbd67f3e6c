/*
 * Derives what the input meter screen shows from the recording state provider's streams and
 * exposes each as LiveData. Armed track colors become two input colors, with the default color
 * filling any gaps. These colors feed the translucent backgrounds and the meter colors, which
 * switch to the record color while recording. Labels and the input count follow the list of
 * available inputs, gains are sampled from track levels, and level meters are looked up per
 * channel. Gain changes and their analytics event go straight to the engine control and the
 * analytics manager.
 */
package com.brirevik.spire.inputmeter.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import com.brirevik.spire.R
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.audio.data.LevelMeterData as AudioLevel
import com.brirevik.spire.common.utils.ColorHelper as ColorUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.model.TrackColorProvider as TrackColorModel
import com.brirevik.spire.project.model.getArmedTrackColors
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider as AudioEngineState
import com.brirevik.spire.levelmeter.levelMeterDataStream
import com.brirevik.spire.remote.InputType
import io.reactivex.Flowable
import io.reactivex.rxkotlin.combineLatest
import java.util.concurrent.TimeUnit

/**
 * Colors, labels, levels and gains of the audio inputs that are presented to the user.
 */
class InputMeterViewModel(
    private val context: Context,
    private val audioEngineControl: AudioEngineControl,
    private val audioEngineState: AudioEngineState,
    trackColorModel: TrackColorModel,
    private val analyticsManager: AnalyticsManager
) {
    private val defaultInputColor = context.getColor(R.color.input_meter_default_color)

    // One color for each of the two inputs, the default color where no armed track supplies one
    private val _inputColors: Flowable<List<Int>> =
        trackColorModel.getArmedTrackColors(audioEngineState).map { armedTrackColors ->
            List(2) { index ->
                armedTrackColors.getOrNull(index) ?: defaultInputColor
            }
        }

    private val inputBackgroundColors: Flowable<List<Int>> = _inputColors.map {
        it.map { color -> ColorUtils.withAlpha(0.5f, color) }
    }

    private val _inputLabels: Flowable<List<String>> = audioEngineState.availableInputs.map {
        val result = mutableListOf<String>()
        for (index in it.indices) {
            // Numbering follows the position in the whole list, internal mic included: inputs
            // [INTERNAL_MIC, other] give the mic label and then the external label with 2.
            val label = if (it[index].type == InputType.INTERNAL_MIC) {
                context.getString(R.string.input_meter_label_internal_mic)
            } else {
                "${context.getString(R.string.input_meter_label_external_input)} ${index + 1}"
            }
            result.add(label)
        }
        result.toList()
    }

    private val _numAvailableInputs: Flowable<Int> = audioEngineState.availableInputs.map { it.size }

    // While recording, all meters show the record color
    private val _inputMeterColors: Flowable<List<Int>> =
        _inputColors.combineLatest(audioEngineState.isRecording.flowable).map {
            // it pairs the latest colors with the recording flag; nothing is emitted until both
            // streams have emitted once.
            if (it.second) {
                val color = context.getColor(R.color.colorRecordRed)
                // Two entries, matching the fixed size of the input color list.
                listOf(color, color)
            } else {
                it.first
            }
        }

    val inputColors: LiveData<List<Int>> = LiveDataReactiveStreams.fromPublisher(_inputColors)

    val inputMeterColors: LiveData<List<Int>> = LiveDataReactiveStreams.fromPublisher(
        _inputMeterColors
    )

    val inputLabels: LiveData<List<String>> = LiveDataReactiveStreams.fromPublisher(_inputLabels)

    val numAvailableInputs: LiveData<Int> = LiveDataReactiveStreams.fromPublisher(_numAvailableInputs)

    /**
     * Emits the latest track levels at most once a second, and skips a second in which no new
     * levels arrived.
     */
    val inputGains: LiveData<List<Float>> = LiveDataReactiveStreams.fromPublisher(
        audioEngineState.trackLevels.sample(1, TimeUnit.SECONDS)
    )

    fun getInputMeter(channel: Int): LiveData<AudioLevel> {
        val meter = audioEngineState.inputItems.getOrNull(channel)
        // A channel beyond the input items is reported and gets a meter that shows one empty level
        // reading.
        if (meter == null) {
            zerror("No input meter found for input channel $channel")
            return LiveDataReactiveStreams.fromPublisher(Flowable.just(AudioLevel()))
        }
        return LiveDataReactiveStreams.fromPublisher(meter.levelMeterDataStream())
    }

    /**
     * Only records the analytics event; the gain itself is changed through setInputGain.
     */
    fun onInputGainAdjusted() {
        analyticsManager.trackEvent(AnalyticsEvent("Input gain adjusted"))
    }

    fun setInputGain(channel: Int, gain: Float) {
        audioEngineControl.setInputGain(channel, gain)
    }
}
