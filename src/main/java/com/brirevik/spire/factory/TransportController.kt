/*
 * Stops transport and then unloads the current project. StopTransportSubscriber sends a stop
 * request and subscribes to the stream that stopStateStream builds from the transport state. When
 * that stream emits true, it sends an unload request and pushes the project id to unloadRelay.
 * Either request coming back false runs stopAction. The nested objects are stateless filters and
 * mappers for Rx pipelines.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.audio.data.StopCommand
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.project.manager.ResultState
import com.brirevik.spire.project.model.ProjectNotesState
import com.brirevik.spire.project.model.ProjectState2
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.TransportState
import com.brirevik.spire.remote.data.project.UnloadCurrentProjectCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.io.Serializable
import java.util.Optional

class TransportController(
	private val remoteRequests: RemoteRequests,
	private val currentProject: ProjectState2,
	private val unloadRelay: Consumer<String>,
	private val stopStateStream: (TransportState) -> Flowable<Boolean>
) {

	/**
	 * Shared by every StopTransportSubscriber, because the subscriber is an inner class of this
	 * controller, so each clear drops any subscriber's earlier stream.
	 */
	private val disposables = CompositeDisposable()

	inner class StopTransportSubscriber(private val stopAction: () -> Unit) : Consumer<TransportState> {

		inner class StopResultHandler : (Boolean, SpireRemoteTaskError?) -> Unit {

			/**
			 * Only a false result runs stopAction; the error argument is not read.
			 */
			override fun invoke(result: Boolean, error: SpireRemoteTaskError?) {
				if (!result) {
					stopAction()
				}
			}
		}

		inner class UnloadProjectOnReady : Consumer<Boolean> {

			inner class UnloadResultHandler : (Boolean, SpireRemoteTaskError?) -> Unit {

				override fun invoke(result: Boolean, error: SpireRemoteTaskError?) {
					if (!result) {
						stopAction()
					}
				}
			}

			/**
			 * A null emission throws at t!!. A false emission does nothing, and each true emission
			 * sends a new unload request and relay push.
			 */
			override fun accept(t: Boolean?) {
				t!!.let { unloadReady ->
					if (unloadReady) {
						remoteRequests.sendRequest(UnloadCurrentProjectCommand().toSerializedCommand(), UnloadResultHandler())
						// The id goes to the relay straight after sending, without waiting for
						// UnloadResultHandler.
						unloadRelay.accept(currentProject.id)
					}
				}
			}
		}

		override fun accept(transportState: TransportState?) {
			remoteRequests.sendRequest(StopCommand().toSerializedCommand(), StopResultHandler())
			// A null transport state throws; the subscription replaces the earlier one in disposables.
			disposables.clear()
			disposables.add(stopStateStream(transportState!!)
					.subscribe(UnloadProjectOnReady()))
		}
	}

	object NoneStateFilter : Function<SelectionMode, Boolean> { override fun apply(t: SelectionMode): Boolean = t == SelectionMode.NONE }

	/**
	 * Returns false only for a NotesFocusState whose flag, field focus or keyboard visibility is
	 * true. For example, NotesFocusState with all three false gives true, and any other state
	 * always gives true.
	 */
	object InteractionPassFilter : Function<Pair<ProjectNotesState, Boolean>, Boolean> { override fun apply(t: Pair<ProjectNotesState, Boolean>): Boolean { t.let{ (n, b) -> if (n is ProjectNotesState.NotesFocusState && (b || n.isNotesFieldFocused || n.isKeyboardVisible)) { return false} else return true }; } }

	/**
	 * Ignores its input and maps every pair to true.
	 */
	object AlwaysPassMapper : Function<Pair<Serializable, ResultState>, Boolean> { override fun apply(t: Pair<Serializable, ResultState>): Boolean = true }

	object NonDefaultSaveStateFilter : Predicate<ResultState> { override fun test(saveState: ResultState): Boolean = saveState != ResultState.SuccessState }

	object NotStoppedPairFilter : Predicate<Pair<Unit, TransportState>> { override fun test(t: Pair<Unit, TransportState>): Boolean = t.second != TransportState.STOPPED }

	object NotStoppedStateFilter : Predicate<TransportState> { override fun test(state: TransportState): Boolean = state != TransportState.STOPPED }

	object RecordingStateFilter : Predicate<TransportState> { override fun test(t: TransportState): Boolean = t == TransportState.RECORDING }

	object DragModeMapper : Function<ProjectNotesState, Boolean> { override fun apply(interactionMode: ProjectNotesState): Boolean = interactionMode is ProjectNotesState.NotesFocusState }

	/**
	 * For example, (STOPPED, false, 0.5) gives true, while (STOPPED, false, 0f) gives false
	 * because i must be above zero.
	 */
	object AutoStartPredicate : Function<Triple<TransportState, Boolean, Float>, Boolean> { override fun apply(t: Triple<TransportState, Boolean, Float>): Boolean = t.let{ (p, a, i) -> p != TransportState.RECORDING && !a && i > 0 } }

	/**
	 * Passes only empty optionals, which OptionalIgnorer then reduces to Unit.
	 */
	object EmptyOptionalFilter : Predicate<Optional<ProjectState2>> { override fun test(t: Optional<ProjectState2>): Boolean = !t.isPresent }

	object OptionalIgnorer : Function<Optional<ProjectState2>, Unit> { override fun apply(t: Optional<ProjectState2>) {} }
}
