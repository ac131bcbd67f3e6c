package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.nativewrapper.SimpleResponse

/**
 * Defines methods for sending serialized messages to the Spire Remote.
 */
interface RemoteRequests {
    /**
     * Send a `request` message to the Spire Remote that expects a response.
     *
     * @param command Instance of a class that extends [SerializedCommand].
     * @param callback A callback that will return either the corresponding instance of
     * [RemoteResponse] or an instance of [SpireRemoteTaskError].
     *
     * @return the [AsyncTask] sending the message.
     */
    fun <TResponse : RemoteResponse> sendRequestForResponse(
        command: SerializedCommand<TResponse>,
        callback: ((TResponse?, SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, ResponseTaskResult<TResponse>>

    /**
     * Send a `command` message to the remote that does not expect a response.
     *
     * @param command An instance of a class that extends [SerializedCommand].
     * @param callback A callback that will be invoked with a `Boolean` of whether
     * the call succeeded, and an optional [SpireRemoteTaskError].
     *
     * @return the [AsyncTask] sending the message.
     */
    fun sendRequest(
        command: SerializedCommand<RemoteResponse>,
        callback: ((Boolean, SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, SimpleResponse>

    /**
     * Send a `command` message to the remote that does not expect a response.
     *
     * @param messageName The `command` to send to the remote.
     * @param messageBody The JSON-encoded body to send with the message.
     * @param callback A callback that will be invoked with a `Boolean` of whether
     * the call succeeded, and an optional [SpireRemoteTaskError].
     *
     * @return the [AsyncTask] sending the message.
     */
    fun sendCommand(
        messageName: String,
        messageBody: String?,
        callback: ((success: Boolean, error: SpireRemoteTaskError?) -> Unit)?
    ): AsyncTask<Void, Void, SimpleResponse>
}
