/*
 * Builds each master assistant command and uses reflection to decide whether it carries a JSON
 * payload. When it does, the command is serialized with the shared Moshi instance. The send
 * methods then hand it to the injected RemoteRequests client, together with a response
 * deserializer made for that command. The three methods run the same steps and differ only in the
 * command type and its deserializer. Completion is given to a CommandResultHandler built from the
 * command, which is passed along with the request.
 */
package com.brirevik.spire.di.session.remote

import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.Global
import com.brirevik.spire.remote.CommandResultHandler
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.masterassistant.CancelAnalysisCommand
import com.brirevik.spire.remote.data.masterassistant.SetBypassedCommand
import com.brirevik.spire.remote.data.masterassistant.SetParamsCommand
import timber.log.Timber
import javax.inject.Inject
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * Sends master assistant commands through the command client
 */
class MasterAssistantCommandSender @Inject constructor(
    private val commandClient: RemoteRequests,
) {
    /**
     * Sends a CancelAnalysisCommand built with no arguments; completion is not called here, only
     * handed to the CommandResultHandler.
     */
    fun sendCancelAnalysis(completion: (Boolean) -> Unit) {
        val command = CancelAnalysisCommand()
        val commandResultHandler = CommandResultHandler(command, completion)
        val commandName = command.commandName
        val commandClass = CancelAnalysisCommand::class
        // hasNoPayload is true only if none of the three checks below finds a match, so a single
        // annotated property, function or constructor parameter is enough to send a payload.
        val hasMoshiAnnotation: (List<Annotation>) -> Boolean = MoshiAnnotationCheck
        // A command without annotated members is sent without a JSON payload
        val hasNoPayload = commandClass.memberProperties.none { hasMoshiAnnotation(it.annotations) } &&
            commandClass.memberFunctions.none { hasMoshiAnnotation(it.annotations) } &&
            commandClass.constructors.none { constructor -> constructor.parameters.any { hasMoshiAnnotation(it.annotations) } }
        // Stays null for a command without a payload, and SerializedCommand then gets null in its
        // place.
        var serialized: String? = null
        if (!hasNoPayload) {
            var adapter = Global.moshi.adapter(commandClass.java)
            // serializeNulls makes Moshi write null properties as JSON null; without it, null
            // fields are left out of the payload.
            if (command.serializeNulls) {
                adapter = adapter.serializeNulls()
            }
            serialized = adapter.toJsonSafely(command)
            Timber.d("Serialized ${commandClass.simpleName}: $serialized")
        }
        // The deserializer holds this same command, so the reply is decoded with that command's
        // own deserializer when it has one.
        val deserializer = CancelResponseDeserializer(command)
        // Command name, optional payload and deserializer travel together in one
        // SerializedCommand, with the result handler passed next to it.
        commandClient.sendRequest(SerializedCommand(commandName, serialized, deserializer), commandResultHandler)
    }

    /**
     * Same steps as sendCancelAnalysis, with the bypassed flag passed to the SetBypassedCommand
     * constructor; whether it appears in the JSON depends on which annotations the check finds.
     */
    fun sendSetBypassed(bypassed: Boolean, completion: (Boolean) -> Unit) {
        val command = SetBypassedCommand(bypassed)
        val commandResultHandler = CommandResultHandler(command, completion)
        val commandName = command.commandName
        val commandClass = SetBypassedCommand::class
        val hasMoshiAnnotation: (List<Annotation>) -> Boolean = MoshiAnnotationCheck
        // A command without annotated members is sent without a JSON payload
        val hasNoPayload = commandClass.memberProperties.none { hasMoshiAnnotation(it.annotations) } &&
            commandClass.memberFunctions.none { hasMoshiAnnotation(it.annotations) } &&
            commandClass.constructors.none { constructor -> constructor.parameters.any { hasMoshiAnnotation(it.annotations) } }
        var serialized: String? = null
        if (!hasNoPayload) {
            var adapter = Global.moshi.adapter(commandClass.java)
            if (command.serializeNulls) {
                adapter = adapter.serializeNulls()
            }
            serialized = adapter.toJsonSafely(command)
            Timber.d("Serialized ${commandClass.simpleName}: $serialized")
        }
        // Replies to this request are decoded by SetBypassedResponseDeserializer.
        val deserializer = SetBypassedResponseDeserializer(command)
        commandClient.sendRequest(SerializedCommand(commandName, serialized, deserializer), commandResultHandler)
    }

    /**
     * values goes into SetParamsCommand unchanged, and nothing here checks its size, so an empty
     * list is still sent; MasterAssistantStateStore accepts only a one-element params list in
     * state updates.
     */
    fun sendSetParams(values: List<Float>, completion: (Boolean) -> Unit) {
        val command = SetParamsCommand(values)
        val commandResultHandler = CommandResultHandler(command, completion)
        val commandName = command.commandName
        val commandClass = SetParamsCommand::class
        val hasMoshiAnnotation: (List<Annotation>) -> Boolean = MoshiAnnotationCheck
        // A command without annotated members is sent without a JSON payload
        val hasNoPayload = commandClass.memberProperties.none { hasMoshiAnnotation(it.annotations) } &&
            commandClass.memberFunctions.none { hasMoshiAnnotation(it.annotations) } &&
            commandClass.constructors.none { constructor -> constructor.parameters.any { hasMoshiAnnotation(it.annotations) } }
        var serialized: String? = null
        if (!hasNoPayload) {
            var adapter = Global.moshi.adapter(commandClass.java)
            if (command.serializeNulls) {
                adapter = adapter.serializeNulls()
            }
            serialized = adapter.toJsonSafely(command)
            Timber.d("Serialized ${commandClass.simpleName}: $serialized")
        }
        // Replies to this request are decoded by SetParamsResponseDeserializer.
        val deserializer = SetParamsResponseDeserializer(command)
        commandClient.sendRequest(SerializedCommand(commandName, serialized, deserializer), commandResultHandler)
    }
}
