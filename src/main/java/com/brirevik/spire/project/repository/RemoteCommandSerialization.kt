package com.brirevik.spire.project.repository

import com.brirevik.spire.remote.DataResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import kotlin.coroutines.Continuation

/**
 * Serializes this command (name from @SpireCommandName, JSON body as toSerializedCommand builds
 * it) with [responseParser] as the parser of the device's reply.
 */
internal inline fun <reified TResponse : RemoteResponse> RemoteCommand<TResponse>.serializedCommand(
        noinline responseParser: (String) -> RemoteResponse?
): SerializedCommand<RemoteResponse> =
        SerializedCommand(commandName, toSerializedCommand().messageBody, responseParser)

/**
 * ResultCallback resumes with a DataResponse<RemoteResponse>; the response parsers hand it the
 * concrete response type, so the continuation is only widened here (erasure makes this safe).
 */
@Suppress("UNCHECKED_CAST")
internal fun <T : RemoteResponse> Continuation<DataResponse<T>>.asRemoteResponseContinuation(): Continuation<DataResponse<RemoteResponse>> =
        this as Continuation<DataResponse<RemoteResponse>>
