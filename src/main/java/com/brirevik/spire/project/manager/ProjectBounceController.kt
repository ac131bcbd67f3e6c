/*
 * Tracks one project bounce as an observable TaskState and drives it with remote commands.
 * startBounce moves the state to Bouncing(0) and sends a BounceCommand, and cancel sends a
 * CancelBounceCommand and sets Idle on success. Progress and completion events come through the
 * RemoteEventListener callbacks registered in init, and they change the state only while it is
 * Bouncing. reset returns the state to Stopped. Both command methods build their payload the same
 * way: they write JSON only when the command class has a member that passes MoshiAnnotationCheck,
 * and send a null payload otherwise.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.CommonUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.toProperty
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireSubscriptionHandler
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.project.BounceCommand
import com.brirevik.spire.remote.data.project.BounceCompletedMessage
import com.brirevik.spire.remote.data.project.BounceProgressMessage
import com.brirevik.spire.remote.data.project.CancelBounceCommand
import timber.log.Timber
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

class ProjectBounceController(
        private val commandClient: RemoteRequests,
        spireSubscriptionHandler: SpireSubscriptionHandler
) : BounceController, RemoteEventListener {
    // region Properties

    private val mutableState = BehaviorValue<TaskState>(TaskState.Stopped)
    // endregion

    // region BounceController overrides

    override val state: ObservableValue<TaskState> = mutableState.toProperty()

    override fun startBounce(bounceType: BounceType, bounceFileType: AudioFormat) {
        // A second start during a running bounce is rejected, and no command is sent.
        if (state.value is TaskState.Bouncing) {
            zerror("We can't start project bounce if we're already bouncing")
            return
        }
        // The state is set before the request goes out, so progress events that arrive early pass
        // the Bouncing guard in onBounceProgress.
        mutableState.value = TaskState.Bouncing(0.0f)

        val bounceCommand = BounceCommand(bounceType, bounceFileType)
        val commandName = bounceCommand.commandName
        // Reflection checks every property, member function and constructor parameter of the
        // class. One annotated element is enough to require a JSON payload.
        val commandClass = BounceCommand::class
        // Only commands with annotated members carry a JSON payload
        val hasNoAnnotatedMembers = commandClass.memberProperties.none { MoshiAnnotationCheck(it.annotations) } &&
                commandClass.memberFunctions.none { MoshiAnnotationCheck(it.annotations) } &&
                commandClass.constructors.none { constructor ->
                    constructor.parameters.any { MoshiAnnotationCheck(it.annotations) }
                }
        // The payload stays null when nothing is annotated, so the request then carries only the
        // command name.
        var commandJson: String? = null
        if (!hasNoAnnotatedMembers) {
            var adapter = MoshiProvider.moshi.adapter(commandClass.java)
            // With serializeNulls, Moshi writes null fields as explicit JSON nulls instead of
            // leaving them out.
            if (bounceCommand.serializeNulls) {
                adapter = adapter.serializeNulls()
            }
            commandJson = adapter.toJsonSafely(bounceCommand)
            Timber.d("Serialized ${commandClass.simpleName}: $commandJson")
        }
        // The callback reacts only to an error. On success the state stays Bouncing until progress
        // or completion events arrive.
        commandClient.sendRequest(
                SerializedCommand(commandName, commandJson, BounceResponseDeserializer(bounceCommand))
        ) { didSucceed, error ->
            if (error != null) {
                // A failed request ends the bounce, so any later events are dropped by the
                // Bouncing guards.
                mutableState.value = TaskState.Failed(error)
            }
        }
    }

    override fun cancel() {
        // Cancelling does nothing unless a bounce is running.
        if (state.value !is TaskState.Bouncing) return
        val cancelCommand = CancelBounceCommand()
        val commandName = cancelCommand.commandName
        val commandClass = CancelBounceCommand::class
        // Only commands with annotated members carry a JSON payload
        val hasNoAnnotatedMembers = commandClass.memberProperties.none { MoshiAnnotationCheck(it.annotations) } &&
                commandClass.memberFunctions.none { MoshiAnnotationCheck(it.annotations) } &&
                commandClass.constructors.none { constructor ->
                    constructor.parameters.any { MoshiAnnotationCheck(it.annotations) }
                }
        var commandJson: String? = null
        if (!hasNoAnnotatedMembers) {
            var adapter = MoshiProvider.moshi.adapter(commandClass.java)
            if (cancelCommand.serializeNulls) {
                adapter = adapter.serializeNulls()
            }
            commandJson = adapter.toJsonSafely(cancelCommand)
            Timber.d("Serialized ${commandClass.simpleName}: $commandJson")
        }
        commandClient.sendRequest(
                SerializedCommand(commandName, commandJson, CancelResponseDeserializer(cancelCommand))
        ){ _, error ->
            if (error != null) {
                // After a failed cancel the state stays Bouncing, so later progress and completion
                // events still apply.
                zerror("Unable to cancel project bounce")
            } else {
                // Idle marks a cancelled bounce. Because it is not Bouncing, late events from the
                // remote side are ignored.
                mutableState.value = TaskState.Idle
            }
        }
    }

    override fun reset() {
        // The state is set to Stopped whatever it was before, including during a running bounce.
        mutableState.value = TaskState.Stopped
    }
    // endregion

    // region RemoteEventListener overrides

    override fun onBounceCompleted(response: BounceCompletedMessage) {
        // A completion that arrives after a cancel, a failure or a reset is discarded.
        if (state.value !is TaskState.Bouncing) return

        if (!response.isSuccessful) {
            // This Failed carries no error, unlike the request-failure path, which passes the
            // request's error.
            mutableState.value = TaskState.Failed(null)
            return
        } else {
            // check to make sure that we have a bounce type here; if we don't,
            // log it and fail the bounce, there's nothing that we can do otherwise
            val completedBounceType = response.bounceType
            if (completedBounceType == null) {
                zerror("Must have a non-null bounce type at bounce completion")
                mutableState.value = TaskState.Failed(null)
                return
            }

            val bounceFilePaths = response.paths
            // For example, a MIXDOWN with one path passes, while STEMS or UNMIXED_STEMS pass only
            // with an empty list. The when has no else branch, so a new BounceType value will not
            // compile here until it is handled.
            val correctFileNumCheck = when (completedBounceType) {
                BounceType.MIXDOWN -> bounceFilePaths.size == 1
                BounceType.STEMS, BounceType.UNMIXED_STEMS -> bounceFilePaths.isEmpty()
            }
            CommonUtils.assertTrue(correctFileNumCheck, "Bounced file paths size (${bounceFilePaths.size} not correct for bounce type ($completedBounceType)")
            // The reported paths are passed on as they are, including the empty list for stem
            // bounces.
            mutableState.value = TaskState.Completed(bounceFilePaths)
        }
    }

    override fun onBounceProgress(response: BounceProgressMessage) {
        if (state.value !is TaskState.Bouncing) return
        // Each message replaces the Bouncing state with the reported progress value, without any
        // clamping or ordering check.
        mutableState.value = TaskState.Bouncing(response.progress)
    }
    // endregion

    // region Constructor
    init {
        // Registration runs after the property initializers above, so mutableState exists before
        // any event callback can reach it.
        spireSubscriptionHandler.addObserver(this)
    }
    // endregion
}
