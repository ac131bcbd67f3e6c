package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.ChainState
import com.brirevik.spire.audio.data.effects.EffectChainProperties
import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import com.brirevik.spire.audio.extensions.stopAsync
import com.brirevik.spire.common.utils.FrameRenderLoop
import com.brirevik.spire.common.utils.checkCondition
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.remote.AudioEngineMode
import com.brirevik.spire.timeline.TimelineRegion

/**
 * Adapts AudioEngineControl onto a SpireWireAudioEngine. Transport and per-track commands call its
 * multitrackController directly on the calling thread, pass the Boolean result to checkCondition
 * with a message, then hand that same Boolean to the completion callback, so in these methods the
 * callback runs exactly once before returning. startEngine and stopEngine bracket the engine's
 * running time together with a frame loop that performs the engine's UI-thread work on every tick,
 * so the two must be called as a pair.
 */
class SpireWireEngineAdapter(
    private val spireWireAudioEngine: SpireWireAudioEngine,
) : AudioEngineControl {

	// Runs the engine's UI-thread work on each tick while the engine is started.
	private var ticker: FrameRenderLoop = FrameRenderLoop { spireWireAudioEngine.doWorkOnUIThread() }

	override suspend fun enterSelectionMode(): OperationResult<List<Boolean>> {
		zerror("Not implemented: enterSelectionMode")
		return OperationResult.unavailable()
	}

	override suspend fun setTrackSelection(trackSelection: List<Boolean>): OperationResult<Unit> {
		zerror("Not implemented: setTrackSelection")
		return OperationResult.unavailable()
	}

	override fun getEffectsChainsProperties(
		onSuccess: (List<EffectChainProperties>) -> Unit,
		onFailure: (() -> Unit)?
	) {
		zerror("Not implemented: getEffectsChainsProperties")
		onFailure?.invoke()
	}

	override fun getEffectChainStates(onSuccess: (List<ChainState>) -> Unit, onFailure: (() -> Unit)?) {
		zerror("Not implemented: getEffectChainStates")
		onFailure?.invoke()
	}

	override fun setEffectChainForInput(
		inputIndex: Int,
		chainName: String,
		onSuccess: (Map<String, Float>) -> Unit,
		onFailure: (() -> Unit)?
	) {
		zerror("Not implemented: setEffectChainForInput")
		onFailure?.invoke()
	}

	override fun setEffectParameterValuesForInput(
		inputIndex: Int,
		chainName: String,
		parameterValues: Map<String, Float>?,
		completion: (Boolean) -> Unit
	) {
		zerror("Not implemented: setEffectParameterValuesForInput")
		completion.invoke(false)
	}

	override fun setAudioEngineMode(audioEngineMode: AudioEngineMode, completion: (Boolean) -> Unit) {
		zerror("Not implemented: setAudioEngineMode")
		completion.invoke(false)
	}

	override fun setInputGain(inputIndex: Int, gain: Float) {
		zerror("Not implemented: setInputGain")
	}

	override fun setMonitoringInput(inputIndex: Int, monitoring: Boolean) {
		zerror("Not implemented: setMonitoringInput")
	}

	/**
	 * The position is forwarded unchanged; completion receives the controller's own result, so a
	 * false here means the controller rejected the seek.
	 */
	override fun seek(position: Float, completion: (Boolean) -> Unit) {
		val didSeek = spireWireAudioEngine.multitrackController.seek(position)
		checkCondition(didSeek, "Seek failed.")
		completion.invoke(didSeek)
	}

	override fun setMetronomeVolume(volume: Float) {
		zerror("Not implemented: setMetronomeVolume")
	}

	override fun setMetronomeEnabled(metronomeEnabled: Boolean) {
		zerror("Not implemented: setMetronomeEnabled")
	}

	override fun setMetronomePreviewOn(isOn: Boolean) {
		zerror("Not implemented: setMetronomePreviewOn")
	}

	override fun setTempo(tempo: Float) {
		zerror("Not implemented: setTempo")
	}

	override fun setTimeSignature(timeSignature: TimeSignature) {
		zerror("Not implemented: setTimeSignature")
	}

	/**
	 * The ticker starts before the engine, and the returned value is only the engine's start
	 * result.
	 */
	fun startEngine(): Boolean {
		ticker.start()
		return spireWireAudioEngine.start()
	}

	/**
	 * The ticker is stopped before suspending on stopAsync, so doWorkOnUIThread no longer runs
	 * while the engine shuts down; the result comes from the asynchronous stop.
	 */
	suspend fun stopEngine(): Boolean {
		ticker.stop()
		return spireWireAudioEngine.stopAsync()
	}

	override suspend fun trimSelectedTracks(region: TimelineRegion): OperationResult<Unit> {
		zerror("Not implemented: trimSelectedTracks")
		return OperationResult.unavailable()
	}

	override suspend fun duplicateSelectedTracks(region: TimelineRegion, pasteStartTime: Float): OperationResult<Unit> {
		zerror("Not implemented: duplicateSelectedTracks")
		return OperationResult.unavailable()
	}

	override suspend fun enterPasteMode(): OperationResult<Unit> {
		zerror("Not implemented: enterPasteMode")
		return OperationResult.unavailable()
	}

	override suspend fun exitEditingMode(): OperationResult<Unit> {
		zerror("Not implemented: exitEditingMode")
		return OperationResult.unavailable()
	}

	override fun undo(completion: (Boolean) -> Unit) {
		zerror("Not implemented: undo")
		completion.invoke(false)
	}

	override fun redo(completion: (Boolean) -> Unit) {
		zerror("Not implemented: redo")
		completion.invoke(false)
	}

	/**
	 * Starts playback on the multitrack controller; completion gets its Boolean directly.
	 */
	override fun play(completion: (Boolean) -> Unit) {
		val didPlay = spireWireAudioEngine.multitrackController.play()
		checkCondition(didPlay, "Starting playback failed.")
		completion.invoke(didPlay)
	}

	override fun record(completion: (PlaybackResult) -> Unit) {
		zerror("Not implemented: record")
	}

	/**
	 * Pauses playback; completion gets the controller's Boolean directly, as in play.
	 */
	override fun pause(completion: (Boolean) -> Unit) {
		val didPause = spireWireAudioEngine.multitrackController.pause()
		checkCondition(didPause, "Pausing playback failed.")
		completion.invoke(didPause)
	}

	/**
	 * Stops the transport only; the engine and the ticker keep running, unlike stopEngine.
	 */
	override fun stop(completion: (Boolean) -> Unit) {
		val didStop = spireWireAudioEngine.multitrackController.stop()
		checkCondition(didStop, "Stopping transport failed.")
		completion.invoke(didStop)
	}

	/**
	 * trackIndex goes to the controller as is, with no range check in this class.
	 */
	override fun setTrackMute(trackIndex: Int, muted: Boolean, completion: (Boolean) -> Unit) {
		val didSetTrackMute = spireWireAudioEngine.multitrackController.setTrackMute(trackIndex, muted)
		checkCondition(didSetTrackMute, "Failed to set track mute")
		completion.invoke(didSetTrackMute)
	}

	override fun setLoopRegion(region: TimelineRegion?, completion: (Boolean) -> Unit) {
		zerror("Not implemented: setLoopRegion")
		completion.invoke(false)
	}

	/**
	 * Same forwarding pattern as setTrackMute, with the stereoize flag.
	 */
	override fun setTrackStereoize(trackIndex: Int, stereoize: Boolean, completion: (Boolean) -> Unit) {
		val didSetTrackStereoize = spireWireAudioEngine.multitrackController.setTrackStereoize(trackIndex, stereoize)
		checkCondition(didSetTrackStereoize, "Failed to set track stereoize")

		completion.invoke(didSetTrackStereoize)
	}

	override fun deleteTrack(trackId: String, completion: (Boolean) -> Unit) {
		zerror("Not implemented: deleteTrack")
		completion.invoke(false)
	}

	override fun armInputs(armedInputs: Map<Int, Int>, completion: (Boolean) -> Unit) {
		zerror("Not implemented: armInputs")
		completion.invoke(false)
	}

	/**
	 * Gain is applied in decibels before pan, and pan is attempted only after the gain succeeds.
	 */
	override fun setTrackGainAndPan(
		trackIndex: Int,
		gain: Float,
		pan: Float,
		completion: (Boolean) -> Unit
	) {
		val didSetGain = spireWireAudioEngine.multitrackController.setTrackGainDB(trackIndex, gain)

		// On gain failure completion gets false and returns early, so it is still invoked only
		// once and pan is left unchanged.
		if (!didSetGain) {
			zerror("Failed to set track gain")
			completion.invoke(false)
			return
		}

		// If this call fails, the new gain stays applied; nothing here rolls it back.
		val didSetPan = spireWireAudioEngine.multitrackController.setTrackPan(trackIndex, pan)

		// Completion reports the pan result, which is the outcome of the whole call because the
		// gain already succeeded.
		checkCondition(didSetPan, "Failed to set track pan")
		completion.invoke(didSetPan)
	}
}
