package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.ChainState
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.timeline.TimelineRegion

/**
 * Commands to an audio engine (the device's, RemoteAudioEngineControl, or the phone's own,
 * SpireWireEngineAdapter). Older calls report through callbacks, while the suspend calls of the
 * editing modes return an OperationResult instead.
 */
interface AudioEngineControl {

    /**
     * Enters selection mode; the result holds one selection flag per track.
     */
    suspend fun enterSelectionMode(): OperationResult<List<Boolean>>

    /**
     * Leaves selection or paste mode.
     */
    suspend fun exitEditingMode(): OperationResult<Unit>

    /**
     * Enters paste mode, from selection mode.
     */
    suspend fun enterPasteMode(): OperationResult<Unit>

    /**
     * Pastes [region] of the selected tracks at [pasteStartTime].
     */
    suspend fun duplicateSelectedTracks(region: TimelineRegion, pasteStartTime: Float): OperationResult<Unit>

    /**
     * Trims the selected tracks to [region].
     */
    suspend fun trimSelectedTracks(region: TimelineRegion): OperationResult<Unit>

    /**
     * Sets which tracks are selected, one flag per track.
     */
    suspend fun setTrackSelection(trackSelection: List<Boolean>): OperationResult<Unit>

    /**
     * onError is optional. When it is omitted, a failure produces no call at all.
     */
    fun getEffectChainStates(onSuccess: (List<ChainState>) -> Unit, onFailure: (() -> Unit)? = null)

    /**
     * onError is optional. When it is omitted, a failure produces no call at all.
     */
    fun getEffectsChainsProperties(onSuccess: (List<EffectChainProperties>) -> Unit, onFailure: (() -> Unit)? = null)

    /**
     * Sets the effect chain [chainName] for the input at [inputIndex]
     *
     * @param inputIndex The input index
     * @param onSuccess Callback with the chain's parameter ids and values once the command has executed
     */
    fun setEffectChainForInput(inputIndex: Int, chainName: String, onSuccess: (Map<String, Float>) -> Unit, onFailure: (() -> Unit)? = null)

    /**
     * values defaults to null, so a caller can set the effect without passing parameter values.
     */
    fun setEffectParameterValuesForInput(inputIndex: Int, chainName: String, parameterValues: Map<String, Float>? = null, completion: (Boolean) -> Unit = {})

    /**
     * Switches the engine to [audioEngineMode] (the mode in which the project is loaded)
     *
     * @param completion Callback for when the command has executed
     */
    fun setAudioEngineMode(audioEngineMode: AudioEngineMode, completion: (Boolean) -> Unit)

    /**
     * Sets the gain of the input at [inputIndex] to [gain] (dB).
     */
    fun setInputGain(inputIndex: Int, gain: Float)

    /**
     * Whether the input at [inputIndex] is monitored.
     */
    fun setMonitoringInput(inputIndex: Int, monitoring: Boolean)

    /**
     * Set the current playhead [position] (seconds).
     */
    fun seek(position: Float, completion: (Boolean) -> Unit = {})

    fun setMetronomeVolume(volume: Float)

    /**
     * Whether or not the metronome is enabled
     */
    fun setMetronomeEnabled(metronomeEnabled: Boolean)

    /**
     * Whether the metronome is heard while the transport is stopped (preview).
     */
    fun setMetronomePreviewOn(isOn: Boolean)

    /**
     * Set the tempo to [tempo].
     */
    fun setTempo(tempo: Float)

    /**
     * Set the [timeSignature] of the current project.
     */
    fun setTimeSignature(timeSignature: TimeSignature)

    /**
     * The transport and history calls below default to an empty callback, so a caller may ignore
     * the outcome.
     */
    fun play(completion: (Boolean) -> Unit = {})

    fun pause(completion: (Boolean) -> Unit = {})

    fun stop(completion: (Boolean) -> Unit = {})

    /**
     * Starts recording; [completion] receives the outcome of the record request.
     */
    fun record(completion: (PlaybackResult) -> Unit)

    fun undo(completion: (Boolean) -> Unit = {})

    fun redo(completion: (Boolean) -> Unit = {})

    /**
     * Set the mute state of the given track
     */
    fun setTrackMute(trackIndex: Int, muted: Boolean, completion: (Boolean) -> Unit = {})

    /**
     * Set the current loop region in the audio engine; null clears it.
     *
     * @param completion true if the engine has successfully received the new loop region
     */
    fun setLoopRegion(region: TimelineRegion?, completion: (Boolean) -> Unit)

    /**
     * Whether the given track is played as stereo.
     */
    fun setTrackStereoize(trackIndex: Int, stereoize: Boolean, completion: (Boolean) -> Unit = {})

    /**
     * The track is identified here by a String, unlike the Int indices used by the other track
     * calls.
     */
    fun deleteTrack(trackId: String, completion: (Boolean) -> Unit = {})

    /**
     * Arm the given inputs: keys are input channels, values the track indices they record to.
     */
    fun armInputs(armedInputs: Map<Int, Int>, completion: (Boolean) -> Unit = {})

    /**
     * Set the gain and pan for the given track [trackIndex].
     */
    fun setTrackGainAndPan(trackIndex: Int, gain: Float, pan: Float, completion: (Boolean) -> Unit = {})
}
