package com.brirevik.spire.remote.data

import android.os.AsyncTask
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.remote.DataResponse
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.ResponseTaskResult
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * Serializes this command for sending: its name from @SpireCommandName, a JSON body only when the
 * class has Moshi-annotated members or constructor parameters (explicit nulls when
 * serializeNulls), and a response parser that tries the command's own deserializer first and
 * Moshi second.
 */
inline fun <reified TResponse : RemoteResponse> RemoteCommand<TResponse>.toSerializedCommand(
        moshi: Moshi = MoshiProvider.moshi
): SerializedCommand<TResponse> {
    val command = this
    val commandClass = command::class
    var body: String? = null
    if (commandClass.memberProperties.any { hasMoshiAnnotation(it.annotations) } ||
            commandClass.memberFunctions.any { hasMoshiAnnotation(it.annotations) } ||
            commandClass.constructors.any { constructor -> constructor.parameters.any { hasMoshiAnnotation(it.annotations) } }
    ) {
        @Suppress("UNCHECKED_CAST")
        var adapter = moshi.adapter(commandClass.java) as JsonAdapter<RemoteCommand<TResponse>>
        if (command.serializeNulls) {
            adapter = adapter.serializeNulls()
        }
        body = adapter.toJsonSafely(command)
    }
    val deserializer: (String) -> TResponse? = { response ->
        command.deserializer?.invoke(response)
                ?: moshi.adapter(TResponse::class.java).fromJsonSafely(response)
    }
    return SerializedCommand(command.commandName, body, deserializer)
}

/**
 * Serializes the command (see toSerializedCommand) and sends it as a request that expects a
 * response of type TResponse; the callback gets the parsed response or the error.
 */
inline fun <reified TCommand : RemoteCommand<TResponse>, reified TResponse : RemoteResponse> RemoteRequests.sendRequestForResponse(
        command: TCommand,
        noinline callback: ((TResponse?, SpireRemoteTaskError?) -> Unit)?
): AsyncTask<Void, Void, ResponseTaskResult<TResponse>> =
        sendRequestForResponse(command.toSerializedCommand(), callback)

/**
 * Suspending form: sends the command and resumes with its response and error once the request has
 * completed.
 */
suspend inline fun <reified TResponse : RemoteResponse> RemoteRequests.sendRequestForResponse(
        command: RemoteCommand<TResponse>
): DataResponse<TResponse> {
    val serializedCommand = command.toSerializedCommand()
    return suspendCoroutine { continuation ->
        sendRequestForResponse(serializedCommand) { response, error ->
            continuation.resume(DataResponse(response, error))
        }
    }
}
