/*
 * Sends a command that expects a reply on a background thread and turns the reply into a
 * ResponseTaskResult. It then hands the response and task error to a listener on the main thread.
 * The listener must be set before the task finishes, or the result is dropped.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.nativewrapper.RemoteApi

class ResponseCommandTask<TResponse : RemoteResponse> (
        private val remote: RemoteApi,
        private val serializedCommand: SerializedCommand<TResponse>
) : AsyncTask<Void, Void, ResponseTaskResult<TResponse>>() {

    private var listener: ((response: TResponse?, taskError: SpireRemoteTaskError?) -> Unit)? = null

    override fun doInBackground(vararg params: Void?): ResponseTaskResult<TResponse> {
        val messageName = serializedCommand.messageName
        val messageBody = serializedCommand.messageBody
        // A null body selects the overload that sends only the message name.
        val response = if (messageBody != null) {
            remote.sendResponseMessage(messageName, messageBody)
        } else {
            remote.sendResponseMessage(messageName)
        }

        // A successful reply whose message parses gives the response, while a message that fails
        // to parse or is null gives error 4. A failed reply keeps its native error, mapped to a
        // task error, and a null reply gives error -1.
        return response?.let {
            if (it.isSuccess) {
                it.responseMessage?.let {
                    serializedCommand.deserializeResponse(it)?.let { response ->
                        ResponseTaskResult(response)
                    } ?: ResponseTaskResult(SpireRemoteTaskError(4, "Data was malformed."))
                } ?: ResponseTaskResult(SpireRemoteTaskError(4, "Data was null."))
            } else {
                ResponseTaskResult(it.error)
            }
        } ?: run {
            zerror("sendReponseMessage shouldn't return null")
            ResponseTaskResult(SpireRemoteTaskError(-1, "sendReponseMessage shouldn't return null"))
        }
    }

    override fun onPostExecute(result: ResponseTaskResult<TResponse>) {
        listener?.invoke(result.response, result.taskError)
    }

    fun setListener(listener: ((response: TResponse?, error: SpireRemoteTaskError?) -> Unit)) {
        this.listener = listener
    }

    override fun onCancelled() {
        listener?.invoke(null, SpireRemoteTaskError(11, null))
    }
}
