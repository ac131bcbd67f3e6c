/*
 * Turns the device's master assistant state into screen state and sends the screen's actions back
 * to the device. Three device streams are combined into one MasteringState: active, bypassed and
 * the status message, mapped by AnalysisStepMapper. The engine mode stream gives isActive. analyse
 * and exit switch the audio engine mode through AudioEngineControl, while bypass and the parameter
 * go out through MasterAssistantCommandSender. Send results go to MasterParameterErrorLogger
 * unless a caller passes its own completion to analyse or exit.
 */
package com.brirevik.spire.core.factory

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.ViewModel
import com.brirevik.spire.di.session.remote.MasterAssistantCommandSender
import com.brirevik.spire.di.session.remote.MasterAssistantState
import com.brirevik.spire.factory.AnalysisStepMapper
import com.brirevik.spire.factory.MasterAssistantModeFilter
import com.brirevik.spire.factory.MasterParameterErrorLogger
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.RecordingStateProvider
import com.brirevik.spire.remote.AudioEngineMode
import io.reactivex.Flowable
import io.reactivex.functions.Function3
import java.util.Optional
import javax.inject.Inject

/**
 * The master assistant: entering its engine mode makes the device analyse the project; then it is
 * on (its one parameter applied) or bypassed. State comes from the device (MasterAssistantState).
 */
class MasterAssistantViewModel @Inject constructor(
    application: Application,
    private val masterAssistantState: MasterAssistantState,
    private val commandSender: MasterAssistantCommandSender,
    private val audioEngineControl: AudioEngineControl,
    recordingStateProvider: RecordingStateProvider
) : ViewModel() {

    /**
     * The screen states that masteringState can post; distinctUntilChanged compares them by
     * equality, so the objects and the data class's two strings decide what counts as a change.
     */
    sealed class MasteringState {
        data class AnalyzingState(val word1: String, val word2: String) : MasteringState()
        object MasteringOffState : MasteringState()
        object MasteringOnState : MasteringState()
    }

    /**
     * combineLatest emits nothing until each of the three device streams has emitted once, then
     * emits on any change. distinctUntilChanged drops a state equal to the last one, so a repeated
     * identical analysing text is not posted again.
     */
    val masteringState: LiveData<MasteringState> = LiveDataReactiveStreams.fromPublisher(
        Flowable.combineLatest(masterAssistantState.active.flowable, masterAssistantState.bypassed.flowable,
            masterAssistantState.statusMessage.flowable,
            Function3<Boolean, Boolean, Optional<String>, Triple<Boolean, Boolean, Optional<String>>> { a, b, s -> Triple(a, b, s) })
            .map(AnalysisStepMapper(application)).distinctUntilChanged())

    /** Whether the engine is in the master assistant's mode. */
    val isActive: LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(
        recordingStateProvider.remoteStatus.flowable.map(MasterAssistantModeFilter))

    /**
     * The single parameter as the device reports it; unlike setParamValue, no clamping is applied
     * on this path.
     */
    val paramValue: LiveData<Float> = LiveDataReactiveStreams.fromPublisher(masterAssistantState.paramValue.flowable)

    /** Opens the master assistant: the engine's mode changes and the device analyses the project. */
    fun analyse(completion: (Boolean) -> Unit = MasterParameterErrorLogger) =
        audioEngineControl.setAudioEngineMode(AudioEngineMode.MASTER_ASSISTANT, completion)

    /**
     * Leaves the master assistant: a running analysis is cancelled before the engine returns to
     * NORMAL, and completion reports only the mode change.
     */
    fun exit(completion: (Boolean) -> Unit = MasterParameterErrorLogger) {
        // The cancel's result goes to the logger, not to completion.
        if (masterAssistantState.active.value) commandSender.sendCancelAnalysis(MasterParameterErrorLogger)
        audioEngineControl.setAudioEngineMode(AudioEngineMode.NORMAL, completion)
    }

    /**
     * Bypass is sent as given, and its result only reaches the logger.
     */
    fun setBypassed(bypassed: Boolean) = commandSender.sendSetBypassed(bypassed, MasterParameterErrorLogger)

    /**
     * The value is clamped to 0..1 and sent as a one-element list; for example, 1.3 goes out as
     * [1.0] and -0.2 as [0.0].
     */
    fun setParamValue(value: Float) = commandSender.sendSetParams(listOf(value.coerceIn(0f, 1f)), MasterParameterErrorLogger)
}
