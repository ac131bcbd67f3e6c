/*
 * Sends start, complete and stop soundcheck commands through RemoteRequests and turns each reply
 * into a Boolean. Each method builds its command and serializes it. It pairs the name and payload
 * with the matching response parser in a SerializedCommand. It then suspends until the
 * SendFileResumer holding the continuation delivers an ErrorCompletion. The methods share no
 * state, so each call is one independent request.
 */
package com.brirevik.spire.audio.engine.soundcheck

import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SendFileResumer
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.audio.CompleteSoundcheckProcessCommand
import com.brirevik.spire.remote.data.audio.StartSoundcheckCommand
import com.brirevik.spire.remote.data.audio.StopSoundcheckCommand
import timber.log.Timber
import kotlin.coroutines.suspendCoroutine

/**
 * Sends commands to the soundcheck service
 */
class RemoteSoundcheckControl constructor(
    private val commandClient: RemoteRequests
) : SoundcheckSuspendActions {

    /**
     * inputChannel is passed unchanged into StartSoundcheckCommand; no range check happens here.
     */
    override suspend fun startSoundCheck(inputChannel: Int): Boolean {

        val command = StartSoundcheckCommand(inputChannel)

        val commandName = command.commandName
        val serializedPayload = command.tryToJsonSerialize<StartSoundcheckCommand>()

        // suspendCoroutine resumes only when SendFileResumer resumes the continuation. If the
        // client never completes the request, this call stays suspended.
        val response = suspendCoroutine<ErrorCompletion> { continuation ->
            commandClient.sendRequest(
                SerializedCommand(commandName, serializedPayload, StartSoundcheckResponseParser(command)),
                SendFileResumer(continuation)
            )
        }

        // An error is only logged. The result below comes from success alone, so the caller gets
        // no error details.
        if (response.error != null) {
            Timber.e("Failed to start soundcheck")
        }

        return response.success

    }

    /**
     * Follows the same request flow as startSoundCheck, with no arguments and
     * CompleteSoundcheckResponseParser reading the reply.
     */
    override suspend fun completeSoundcheckProcess(): Boolean {
        val command = CompleteSoundcheckProcessCommand()

        val commandName = command.commandName
        val serializedPayload = command.tryToJsonSerialize<CompleteSoundcheckProcessCommand>()

        val response = suspendCoroutine<ErrorCompletion> { continuation ->
            commandClient.sendRequest(
                SerializedCommand(commandName, serializedPayload, CompleteSoundcheckResponseParser(command)),
                SendFileResumer(continuation)
            )
        }

        if (response.error != null) {
            Timber.e("Failed to complete soundcheck process")
        }

        return response.success
    }

    override suspend fun stopSoundcheck(): Boolean {
        val command = StopSoundcheckCommand()

        val commandName = command.commandName
        val serializedPayload = command.tryToJsonSerialize<StopSoundcheckCommand>()

        val response = suspendCoroutine<ErrorCompletion> { continuation ->
            commandClient.sendRequest(
                SerializedCommand(commandName, serializedPayload, StopSoundcheckResponseParser(command)),
                SendFileResumer(continuation)
            )
        }

        if (response.error != null) {
            Timber.e("Failed to stop soundcheck")
        }

        return response.success
    }

}
