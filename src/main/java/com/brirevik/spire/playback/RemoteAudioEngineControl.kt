/*
 * Implements AudioEngineControl by turning each call into a command sent through RemoteRequests to
 * the audio engine, and keeps local project and mixer state in step with the engine's answers.
 * Editing-mode operations are suspend functions. They await a response, check its error first and
 * wrap the outcome in an OperationResult. Every other call either sends and forgets or reports a
 * Boolean through a completion callback. Local updates tied to an outcome run only in success
 * branches. The exceptions are duplication and undo/redo: duplication stores its info before
 * sending and clears it on error, and undo/redo notify the ProjectEditor before sending. Transport
 * calls go unchanged to TransportControl.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.audio.data.ArmInputsCommand
import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.audio.data.DeleteTrackCommand
import com.brirevik.spire.audio.data.RedoCommand
import com.brirevik.spire.audio.data.SeekCommand
import com.brirevik.spire.audio.data.SetLoopRegionCommand
import com.brirevik.spire.audio.data.SetTrackGainAndPanCommand
import com.brirevik.spire.audio.data.SetTrackMuteCommand
import com.brirevik.spire.audio.data.SetTrackStereoizeCommand
import com.brirevik.spire.audio.data.UndoCommand
import com.brirevik.spire.audio.data.effects.ChainState
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.audio.data.effects.GetChainStatesCommand
import com.brirevik.spire.audio.data.effects.GetEffectChainPropertiesCommand
import com.brirevik.spire.audio.data.effects.SetChainForInputCommand
import com.brirevik.spire.audio.data.effects.SetParameterValuesForInputCommand
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.project.manager.ProjectEditor
import com.brirevik.spire.project.manager.MultitrackEditor.TrackTrimInfo
import com.brirevik.spire.project.manager.MultitrackEditor.TracksDuplicateInfo
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.sendRequestForResponse
import com.brirevik.spire.remote.data.audio.SetAudioEngineModeCommand
import com.brirevik.spire.remote.data.audio.SetInputGainCommand
import com.brirevik.spire.remote.data.audio.SetMonitoringInputCommand
import com.brirevik.spire.remote.data.currentproject.DuplicateSelectedTracksCommand
import com.brirevik.spire.remote.data.currentproject.EnterPasteModeCommand
import com.brirevik.spire.remote.data.currentproject.EnterSelectionModeCommand
import com.brirevik.spire.remote.data.currentproject.ExitEditingModeCommand
import com.brirevik.spire.remote.data.currentproject.TrimSelectedTracksCommand
import com.brirevik.spire.remote.data.metronome.SetMetronomeEnabledCommand
import com.brirevik.spire.remote.data.metronome.SetMetronomePreviewOnCommand
import com.brirevik.spire.remote.data.metronome.SetMetronomeVolumeCommand
import com.brirevik.spire.remote.data.metronome.SetTempoCommand
import com.brirevik.spire.remote.data.metronome.SetTimeSignatureCommand
import com.brirevik.spire.remote.data.project.SetTrackSelectionCommand
import timber.log.Timber

/**
 * Holds no state of its own; every value it reads or changes lives in the four constructor
 * collaborators, two of which are internal and so visible across the module.
 */
class RemoteAudioEngineControl(
    private val commandClient: RemoteRequests,
    internal val concreteProjectOperationTracker: ProjectEditor,
    private val transportControl: TransportControl,
    internal val mutableAudioEngineState: MultitrackControls
) : AudioEngineControl {

    /**
     * Asks the engine to enter selection mode, returns the per-track flags it reports and mirrors
     * them into MultitrackControls through setChannelMutes. An error in the response wins over any
     * payload. A response with neither an error nor trackSelections becomes
     * Failed(RequestError.NotFound).
     */
    override suspend fun enterSelectionMode(): OperationResult<List<Boolean>> {
        val inputArmStates = commandClient.sendRequestForResponse(EnterSelectionModeCommand())
        val trackSelections = inputArmStates.response?.trackSelections
        return if (inputArmStates.error != null) {
            Timber.e("Failed to enter selection mode. Error: ${inputArmStates.error}")
            OperationResult.failure(inputArmStates.error)
        } else if (trackSelections != null) {
            mutableAudioEngineState.setChannelMutes(trackSelections)
            OperationResult.Success(trackSelections)
        } else {
            OperationResult.Failed(RequestError.NotFound)
        }
    }

    /**
     * Reports the result to the operation tracker before passing it on to the given completion
     */
    private fun wrapCompletion(completion: (Boolean) -> Unit): (Boolean) -> Unit =
        {
            concreteProjectOperationTracker.setFinalizing(it)
            completion(it)
        }

    /**
     * On success it passes null to setChannelMutes, clearing the flags stored by
     * enterSelectionMode or setTrackSelection. trimSelectedTracks also calls this on failure and
     * discards the result.
     */
    override suspend fun exitEditingMode(): OperationResult<Unit> {
        val engineReady = commandClient.sendRequestForResponse(ExitEditingModeCommand())
        return if (engineReady.error != null) {
            Timber.e("Failed to exit selection mode. Error: ${engineReady.error}")
            OperationResult.failure(engineReady.error)
        } else {
            mutableAudioEngineState.setChannelMutes(null)
            OperationResult.success()
        }
    }

    /**
     * Only reports whether the engine accepted the command; no local state changes either way.
     */
    override suspend fun enterPasteMode(): OperationResult<Unit> {
        val enterPasteMode = commandClient.sendRequestForResponse(EnterPasteModeCommand())
        return if (enterPasteMode.error != null) {
            Timber.e("Failed to enter paste mode. Error: ${enterPasteMode.error}")
            OperationResult.failure(enterPasteMode.error)
        } else {
            OperationResult.success()
        }
    }

    /**
     * Derives the selected track indices from MultitrackControls state, records them with the
     * region and paste time as TracksDuplicateInfo, then asks the engine to copy the region's span
     * to pasteStartTime.
     */
    override suspend fun duplicateSelectedTracks(region: TimelineRegion, pasteStartTime: Float): OperationResult<Unit> {
        // Indices of the currently selected tracks
        val inputArmStates = mutableAudioEngineState.optionalTrackStates.value.getOrNull() ?: run {
            // With no track states available, it reports through zerror and returns success
            // without sending any command, so callers see no failure.
            zerror("Must have selected tracks to log paste analytics")
            return OperationResult.success()
        }

        // Keeps the index of each true flag, e.g. [true, false, true] becomes [0, 2].
        val trackSelectedIndices = inputArmStates.mapIndexedNotNull { index, hasTrackSelected ->
            index.takeIf { hasTrackSelected }
        }
        val duplicateInfo = TracksDuplicateInfo(
            trackSelectedIndices,
            region,
            pasteStartTime
        )

        // Stored before the request; the error branch clears it with clearDuplicateInfo and the
        // success branch hands the same object to duplicateTracks.
        concreteProjectOperationTracker.setTracksDuplicateInfo(duplicateInfo)
        val startSelected = commandClient.sendRequestForResponse(
            DuplicateSelectedTracksCommand(
                region.startTime,
                region.endTime,
                pasteStartTime
            )
        )
        return if (startSelected.error != null) {
            Timber.e("Failed to duplicate selected tracks. Error: ${startSelected.error}")
            concreteProjectOperationTracker.clearDuplicateInfo()
            OperationResult.failure(startSelected.error)
        } else {
            concreteProjectOperationTracker.duplicateTracks(duplicateInfo)
            OperationResult.success()
        }
    }

    /**
     * with(region) makes startTime and endTime refer to the region for both the command and the
     * TrackTrimInfo, so the engine and the ProjectEditor get identical bounds.
     */
    override suspend fun trimSelectedTracks(region: TimelineRegion): OperationResult<Unit> {
        with(region) {
            val selectedTracks =
                commandClient.sendRequestForResponse(
                    TrimSelectedTracksCommand(startTime, endTime)
                )
            // On error it calls exitEditingMode before returning, ignores that call's outcome and
            // returns the trim error, with no log of its own.
            return if (selectedTracks.error != null) {
                exitEditingMode()
                OperationResult.failure(selectedTracks.error)
            } else {
                concreteProjectOperationTracker.trimTracks(TrackTrimInfo(startTime, endTime))
                OperationResult.success()
            }
        }
    }

    /**
     * Sends the flags as given and, on success, stores that same list through setChannelMutes, so
     * local state matches what was sent rather than anything the engine echoes back.
     */
    override suspend fun setTrackSelection(trackSelection: List<Boolean>): OperationResult<Unit> {
        val setTrackSelection = commandClient.sendRequestForResponse(
            SetTrackSelectionCommand(trackSelection)
        )
        return if (setTrackSelection.error != null) {
            Timber.e("Failed to set track selection. Error: ${setTrackSelection.error}")
            OperationResult.failure(setTrackSelection.error)
        } else {
            mutableAudioEngineState.setChannelMutes(trackSelection)
            OperationResult.success()
        }
    }

    /**
     * Transport calls forward to TransportControl with the caller's completion untouched; record
     * does the same with a PlaybackResult callback.
     */
    override fun play(completion: (Boolean) -> Unit) = transportControl.play(completion)

    override fun stop(completion: (Boolean) -> Unit) = transportControl.stop(completion)

    override fun pause(completion: (Boolean) -> Unit) =
        transportControl.pause(completion)

    /**
     * Seeking goes straight to the engine rather than through TransportControl, and the completion
     * receives the raw success flag.
     */
    override fun seek(position: Float, completion: (Boolean) -> Unit) {
        commandClient.sendRequest(SeekCommand(position), completion)
    }

    override fun setMetronomeVolume(volume: Float) {
        commandClient.sendRequest(SetMetronomeVolumeCommand(volume)) { success ->
            if (success) mutableAudioEngineState.setZoom(volume)
        }
    }

    /**
     * No completion is passed and nothing local changes, whatever the engine does; setInputGain
     * and setMonitoringInput behave the same way.
     */
    override fun setMetronomePreviewOn(isOn: Boolean) {
        commandClient.sendRequest(SetMetronomePreviewOnCommand(isOn))
    }

    /**
     * A null region is passed into SetLoopRegionCommand unchanged.
     */
    override fun setLoopRegion(region: TimelineRegion?, completion: (Boolean) -> Unit) {
        commandClient.sendRequest(SetLoopRegionCommand(region), completion)
    }

    /**
     * Each map entry is input channel to track index, so a channel appears at most once while
     * several channels can target one track. For example, {0 to 2, 1 to 2} sends ArmedTrack(0, 2)
     * and ArmedTrack(1, 2), in the map's iteration order.
     */
    override fun armInputs(armedInputs: Map<Int, Int>, completion: (Boolean) -> Unit) {
        commandClient.sendRequest(ArmInputsCommand(armedInputs.map { (inputChannel, trackIndex) ->
            ArmedTrack(inputChannel, trackIndex)
        }.toList()), completion)
    }

    /**
     * Mute, gain/pan and stereoize commands pass the caller's completion straight through and
     * update no local state.
     */
    override fun setTrackMute(trackIndex: Int, muted: Boolean, completion: (Boolean) -> Unit) {
        commandClient.sendRequest(SetTrackMuteCommand(trackIndex, muted), completion)
    }

    override fun setInputGain(inputIndex: Int, gain: Float) {
        commandClient.sendRequest(SetInputGainCommand(inputIndex, gain))
    }

    override fun setTrackGainAndPan(
        trackIndex: Int,
        gainDb: Float,
        panning: Float,
        completion: (Boolean) -> Unit
    ) {
        commandClient.sendRequest(SetTrackGainAndPanCommand(trackIndex, gainDb, panning), completion)
    }

    override fun setTrackStereoize(
        trackIndex: Int,
        stereoized: Boolean,
        completion: (Boolean) -> Unit
    ) {
        commandClient.sendRequest(SetTrackStereoizeCommand(trackIndex, stereoized), completion)
    }

    /**
     * The ProjectEditor is updated only when the engine reports success, so a rejected change
     * leaves the stored value as it was. setTempo and setTimeSignature follow the same rule.
     */
    override fun setMetronomeEnabled(enabled: Boolean) {
        commandClient.sendRequest(SetMetronomeEnabledCommand(enabled)) { success ->
            if (success) concreteProjectOperationTracker.setMetronomeEnabled(enabled)
        }
    }

    override fun setMonitoringInput(inputIndex: Int, monitoring: Boolean) {
        commandClient.sendRequest(SetMonitoringInputCommand(inputIndex, monitoring))
    }

    override fun setTempo(bpm: Float) {
        commandClient.sendRequest(SetTempoCommand(bpm)) { success ->
            if (success) concreteProjectOperationTracker.setTempo(bpm)
        }
    }

    /**
     * Only the numerator and denominator go to the engine, but the whole TimeSignature object is
     * stored on success.
     */
    override fun setTimeSignature(timeSignature: TimeSignature) {
        commandClient.sendRequest(
            SetTimeSignatureCommand(timeSignature.numerator, timeSignature.denominator)
        ) { success ->
            if (success) concreteProjectOperationTracker.setTimeSignature(timeSignature)
        }
    }

    override fun record(completion: (PlaybackResult) -> Unit) {
        transportControl.record(completion)
    }

    override fun deleteTrack(trackId: String, completion: (Boolean) -> Unit) {
        commandClient.sendRequest(DeleteTrackCommand(trackId)) { success ->
            if (success) concreteProjectOperationTracker.selectTrack(trackId)
            // The completion runs for both outcomes, after any ProjectEditor update.
            completion(success)
        }
    }

    /**
     * trackUndoRedo runs before the request and regardless of its outcome. The wrapped completion
     * then reports the result to setFinalizing. redo keeps the same order.
     */
    override fun undo(completion: (Boolean) -> Unit) {
        concreteProjectOperationTracker.trackUndoRedo()

        commandClient.sendRequest(
            UndoCommand(),
            wrapCompletion(completion)
        )
    }

    override fun redo(completion: (Boolean) -> Unit) {
        concreteProjectOperationTracker.trackUndoRedo()

        commandClient.sendRequest(
            RedoCommand(),
            wrapCompletion(completion)
        )
    }

    /**
     * The callback's second argument is ignored. Success needs both a response and a non-null
     * chainStates, and an empty list still counts as success. Otherwise onFailure runs if one was
     * given.
     */
    override fun getEffectChainStates(
        onSuccess: (trackStates: List<ChainState>) -> Unit,
        onFailure: (() -> Unit)?
    ) {
        commandClient.sendRequestForResponse(GetChainStatesCommand()) { response, _ ->
            response?.chainStates?.also { chainStates ->
                onSuccess(chainStates)
            } ?: onFailure?.invoke()
        }
    }

    /**
     * Same null handling as getEffectChainStates, applied to chainProperties.
     */
    override fun getEffectsChainsProperties(
        onSuccess: (List<EffectChainProperties>) -> Unit,
        onFailure: (() -> Unit)?
    ) {
        commandClient.sendRequestForResponse(GetEffectChainPropertiesCommand()) { response, _ ->
            response?.chainProperties?.also { chainProperties ->
                onSuccess(chainProperties)
            } ?: onFailure?.invoke()
        }
    }

    override fun setEffectParameterValuesForInput(
        inputChannel: Int,
        chainName: String,
        paramState: Map<String, Float>?,
        completion: (Boolean) -> Unit
    ) {
        // The completion gets the engine result directly
        commandClient.sendRequest(
            SetParameterValuesForInputCommand(
                inputChannel = inputChannel,
                chainName = chainName,
                paramState = paramState
            ),
            completion
        )
    }

    /**
     * Any non-null response counts as success, and only its paramIdsAndValues map reaches
     * onSuccess. A null response calls onFailure when one was given.
     */
    override fun setEffectChainForInput(
        inputChannel: Int,
        chainName: String,
        onSuccess: (paramIdsAndValues: Map<String, Float>) -> Unit,
        onFailure: (() -> Unit)?
    ) {
        commandClient.sendRequestForResponse(
            SetChainForInputCommand(
                inputChannel = inputChannel,
                chainName = chainName,
            ),
        ) { response, _ ->
            response?.also { paramIdsAndValues ->
                onSuccess(paramIdsAndValues.paramIdsAndValues)
            } ?: run {
                onFailure?.invoke()
            }
        }
    }

    /**
     * Forwarded with the caller's completion; local state is left untouched.
     */
    override fun setAudioEngineMode(audioEngineMode: AudioEngineMode, completion: (Boolean) -> Unit) {
        commandClient.sendRequest(SetAudioEngineModeCommand(audioEngineMode), completion)
    }
}
