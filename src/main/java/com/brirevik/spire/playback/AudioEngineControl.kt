package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.ChainState
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.timeline.TimelineRegion

/**
 * Commands to an audio engine. Older calls report through callbacks, while the suspend calls
 * return a Result instead.
 */
interface AudioEngineControl {

    /**
     * Returns only once the engine can accept commands, or returns a failed Result.
     */
    suspend fun awaitEngineReady(): Result<Unit>

    /**
     * Flushes any pending buffered data
     */
    suspend fun flushPendingChanges(): Result<Unit>?

    fun getEffectChainStates(callback: (List<ChainState>) -> Unit, onError: (() -> Unit)? = null)

    /**
     * Loads the project into the engine
     *
     * @param mode The mode in which the project is loaded
     * @param callback Callback for when the command has executed
     */
    fun loadProject(mode: AudioEngineMode, callback: (Boolean) -> Unit)

    /**
     * Set the engine to have the armed track states set to [states]
     */
    suspend fun setInputArmStates(states: List<Boolean>): Result<Unit>

    /**
     * Set the current loop region in the audio engine
     *
     * @param region the region
     * @param callback true if called when the engine has successfully received the new loop region
     */
    fun setLoopRegion(region: TimelineRegion, callback: (Boolean) -> Unit)

    /**
     * Set the current loop region in the audio engine
     *
     * @param region the region
     * @return Result of setLoopRegionAsync
     */
    suspend fun setLoopRegionAsync(region: TimelineRegion): Result<Unit>

    /**
     * onError is optional. When it is omitted, a failure produces no call at all.
     */
    fun getEffectsChainsProperties(callback: (List<EffectChainProperties>) -> Unit, onError: (() -> Unit)? = null)

    /**
     * Sets the effect chain [name] for the input at [index]
     *
     * @param index The input index
     * @param callback Callback to respond to once the command has executed
     */
    fun setEffectChainForInput(index: Int, name: String, callback: (Map<String, Float>) -> Unit, onError: (() -> Unit)? = null)

    /**
     * Set the arm state of the given track input
     *
     * @param index The input index
     * @param arm The new arm state of the given track
     * @param callback Callback for when the command has executed
     */
    fun setTrackArmed(index: Int, arm: Boolean, callback: (Boolean) -> Unit)

    /**
     * Set the mute state of the given track
     *
     * @param index The track index
     * @param mute The new mute state of the given track
     * @param callback Callback for when the command has executed
     */
    fun setTrackMute(index: Int, mute: Boolean, callback: (Boolean) -> Unit = {})

    /**
     * Set the solo state of the given track
     *
     * @param index The track index
     * @param solo The new solo state of the given track
     */
    fun setTrackSolo(index: Int, solo: Boolean): Unit

    /**
     * Set the current playhead [position].
     *
     * @param position The playhead position to set
     */
    fun setPlayheadPosition(position: Float)

    /**
     * Set the [timeSignature] of the current project.
     */
    fun setTimeSignature(timeSignature: TimeSignature)

    /**
     * Whether or not to loop playback in the current loop region
     *
     * @param loop If true, playback will loop the current loop region.
     */
    fun setLoopEnabled(loop: Boolean): Unit

    /**
     * Whether or not the metronome is enabled
     *
     * @param enable If true, the metronome will be enabled
     */
    fun setMetronomeEnabled(enable: Boolean): Unit

    /**
     * Sets the master gain to [gain].
     *
     * @param gain The gain to set the master track.
     */
    fun setMasterGain(gain: Float, callback: (Boolean) -> Unit): Unit

    /**
     * The track is identified here by a String, unlike the Int indices used by the other track
     * calls.
     */
    fun deleteTrack(trackIndex: String, callback: (Boolean) -> Unit = {})

    /**
     * Sets the gain for track [trackIndex] to [gain].
     *
     * @param trackIndex The target track to set gain for.
     * @param gain The gain to set on the given track.
     */
    fun setTrackGain(trackIndex: Int, gain: Float): Unit

    /**
     * Arm all given track inputs
     */
    fun armInputs(indices: Map<Int, Int>, callback: (Boolean) -> Unit = {})

    /**
     * Suspend counterpart to setInputArmStates, returning one Boolean per input.
     */
    suspend fun getInputArmStates(): Result<List<Boolean>>

    /**
     * Registers [completion] to receive the outcome of record requests
     */
    fun observeTrackStates(completion: (PlaybackResult) -> Unit)

    /**
     * Set the gain and pan for the given track [trackIndex].
     *
     * @param trackIndex The target track to set gain and pan
     * @param gain The gain to set on the given track
     * @param pan The pan to set on the given track
     * @param callback Callback for when the command has executed
     */
    fun setTrackGainAndPan(trackIndex: Int, gain: Float, pan: Float, callback: (Boolean) -> Unit? = {})

    /**
     * values defaults to null, so a caller can set the effect without passing parameter values.
     */
    fun setEffectParameterValuesForInput(index: Int, name: String, values: Map<String, Float>? = null, callback: (Boolean) -> Unit = {})

    /**
     * Set the tempo to [tempo].
     *
     * @param tempo The tempo to set
     */
    fun setTempo(tempo: Float): Unit

    /**
     * The transport and history calls below default to an empty callback, so a caller may ignore
     * the outcome.
     */
    fun play(callback: (Boolean) -> Unit = {})

    fun pause(callback: (Boolean) -> Unit = {})

    fun stop(callback: (Boolean) -> Unit = {})

    fun redo(callback: (Boolean) -> Unit = {})

    fun undo(callback: (Boolean) -> Unit = {})

    /**
     * Given a [range], schedule it for playback
     * @param range The range to schedule
     * @param startAt The playback position at which to schedule the range
     * @return [Result] indicating the success of the operation
     */
    suspend fun scheduleRegionPlayback(range: TimelineRegion, startAt: Float): Result<Unit>

}
