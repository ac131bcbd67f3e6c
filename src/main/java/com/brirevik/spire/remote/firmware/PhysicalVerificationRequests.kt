/*
 * Two RemoteRequests extensions send pairing commands for a client UID. Each builds its command,
 * checks by reflection whether the command class has Moshi-annotated properties, functions or
 * constructor parameters, and serializes it with the shared Moshi instance only in that case.
 * Otherwise the payload stays null. The resulting SerializedCommand goes to the request sender
 * with a deserializer. completeVerification reports success and error as received, while the other
 * call decodes an IsPhysicalVerificationNeededResponse and hands only its needIt flag onward.
 */
package com.brirevik.spire.remote.firmware

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.pairing.CompletePhysicalVerificationCommand
import com.brirevik.spire.remote.data.pairing.IsPhysicalVerificationNeededCommand
import com.brirevik.spire.remote.data.pairing.IsPhysicalVerificationNeededResponse
import timber.log.Timber
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * Uses ResponseDeserializer, so replies decode through the command's own deserializer or as an
 * EmptyRemoteResponse, and the caller learns only success or failure.
 */
fun RemoteRequests.completeVerification(
    clientUID: String,
    completion: (Boolean, SpireRemoteTaskError?) -> Unit
) {
    val command = CompletePhysicalVerificationCommand(clientUID)
    val commandName = command.commandName
    val commandClass = CompletePhysicalVerificationCommand::class
    // Commands without annotated members are sent without a JSON payload
    val hasAnnotatedMembers =
        commandClass.memberProperties.any { MoshiAnnotationCheck(it.annotations) } ||
            commandClass.memberFunctions.any { MoshiAnnotationCheck(it.annotations) } ||
            commandClass.constructors.any { constructor ->
                constructor.parameters.any { MoshiAnnotationCheck(it.annotations) }
            }
    var payload: String? = null
    if (hasAnnotatedMembers) {
        var adapter = Global.moshi.adapter(commandClass.java)
        // With serializeNulls, null fields are written as JSON nulls instead of being left out of
        // the payload.
        if (command.serializeNulls) {
            adapter = adapter.serializeNulls()
        }
        payload = adapter.toJsonSafely(command)
        Timber.d("Serialized ${commandClass.simpleName}: $payload")
    }
    // The callback passes isSuccess and error through unchanged, without checking that they agree.
    sendRequest(
        SerializedCommand(
            commandName,
            payload,
            ResponseDeserializer(command)
        )
    ) { isSuccess, error ->
        completion(isSuccess, error)
    }
}

/**
 * completion is nullable, so a caller can send the query and ignore the result.
 */
fun RemoteRequests.sendIsPhysicalVerificationNeededCommand(
    clientUID: String,
    completion: ((Boolean?, SpireRemoteTaskError?) -> Unit)?
) {
    val command = IsPhysicalVerificationNeededCommand(clientUID)
    val commandName = command.commandName
    val commandClass = IsPhysicalVerificationNeededCommand::class
    // Commands without annotated members are sent without a JSON payload
    val hasAnnotatedMembers =
        commandClass.memberProperties.any { MoshiAnnotationCheck(it.annotations) } ||
            commandClass.memberFunctions.any { MoshiAnnotationCheck(it.annotations) } ||
            commandClass.constructors.any { constructor ->
                constructor.parameters.any { MoshiAnnotationCheck(it.annotations) }
            }
    var payload: String? = null
    if (hasAnnotatedMembers) {
        var adapter = Global.moshi.adapter(commandClass.java)
        if (command.serializeNulls) {
            adapter = adapter.serializeNulls()
        }
        payload = adapter.toJsonSafely(command)
        Timber.d("Serialized ${commandClass.simpleName}: $payload")
    }
    // The elvis falls back to the Moshi adapter both when the command has no deserializer and when
    // its deserializer returns null.
    val deserializer: (String) -> IsPhysicalVerificationNeededResponse? = { response ->
        Timber.d("Deserializing response = $response")
        command.deserializer?.invoke(response)
            ?: Global.moshi.adapter(IsPhysicalVerificationNeededResponse::class.java)
                .fromJsonSafely(response)
    }
    sendRequestForResponse(
        SerializedCommand(
            commandName,
            payload,
            deserializer
        )
    ) { response: IsPhysicalVerificationNeededResponse?, error: SpireRemoteTaskError? ->
        if (response == null) {
            // When neither a response nor an error arrives, an error with code -1 is made, such as
            // "<commandName> returned without data or error", so the callback always gets a
            // non-null error alongside a null result.
            val err = error ?: SpireRemoteTaskError(
                -1,
                String.format(
                    "%s returned without data or error",
                    command.commandName
                )
            )
            completion?.invoke(null, err)
        } else {
            // Once a response is decoded, any error from the sender is dropped and null is passed
            // instead.
            completion?.invoke(response.needIt, null)
        }
    }
}
