/*
 * Runs a pairing handshake on an AsyncTask. doInBackground connects the request and subscriber
 * sockets, sends a setup or plain handshake command carrying the local public key, and decodes the
 * reply into a StateUpdateResponse. The outcome travels as a ResponseTaskResult to onPostExecute,
 * which hands its response and error to the listener registered through setListener. Cancellation
 * skips that path and reports code 11.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.nativewrapper.EncryptionApi
import com.brirevik.spire.remote.data.StateUpdateResponse
import com.brirevik.spire.remote.data.pairing.EncryptionInfo
import com.brirevik.spire.remote.data.pairing.HandshakeCommand
import com.brirevik.spire.remote.data.pairing.HandshakeSetupCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import com.brirevik.spire.remote.nativewrapper.RemoteApi
import com.brirevik.spire.remote.nativewrapper.ResponseError
import com.brirevik.spire.remote.nativewrapper.SubscriberType
import com.squareup.moshi.Moshi
import java.net.InetAddress

class HandshakeTask(
    private val remote: RemoteApi,
    private val subscriber: SubscriberType,
    private val ipAddress: InetAddress,
    private val clientUID: String,
    private val useSetup: Boolean,
    private val moshi: Moshi,
    private val encryptionUtils: EncryptionApi
) : AsyncTask<Void, Void, ResponseTaskResult<StateUpdateResponse>>() {
    /**
     * Null until setListener runs, and while it is null, results and cancellations are silently
     * dropped.
     */
    private var listener: ((StateUpdateResponse?, SpireRemoteTaskError?) -> Unit)? = null

    override fun doInBackground(vararg params: Void?): ResponseTaskResult<StateUpdateResponse> {
        var error: String? = null
        // Boolean.or is not short-circuit, so the SUB socket is tried even when the REQ connect
        // fails. If both fail, error ends up holding the SUB message because it is assigned last.
        val hadError = !remote.connect(ipAddress.hostAddress).also {
            if (!it) {
                error = "Could not connect REQ socket to address $ipAddress"
            }
        }.or(!subscriber.connect(ipAddress.hostAddress).also {
            if (!it) {
                error = "Could not connect SUB socket to address $ipAddress"
            }
        })
        if (hadError) {
            // Connection failures use code 0, unlike the -1 used below for internal faults.
            return ResponseTaskResult(SpireRemoteTaskError(0, error))
        }

        // useSetup picks the setup command over the plain one, and both send the same client
        // identifier and the key from getLocalPublicKey.
        var serializedCommand = if (useSetup) {
            HandshakeSetupCommand(
                "24.8",
                clientUID,
                EncryptionInfo(encryptionUtils.getLocalPublicKey())
            ).toSerializedCommand()
        } else {
            HandshakeCommand(
                "24.8",
                clientUID,
                EncryptionInfo(encryptionUtils.getLocalPublicKey())
            ).toSerializedCommand()
        }

        // With no body to send, the request is never made, and the failure is logged and returned
        // as code -1.
        if (serializedCommand.messageBody == null) {
            val message = "Handshake message body was null."
            zerror(message)
            return ResponseTaskResult(SpireRemoteTaskError(-1, message))
        } else {
            val response = remote.sendResponseMessage(
                serializedCommand.messageName,
                serializedCommand.messageBody
            )
            // There are four outcomes. A success yields the decoded state, JSON that
            // fromJsonSafely cannot parse gives code 4, a success without data or a null response
            // gives code -1, and when isSuccess is false the remote's own error is passed on.
            return if (response != null) {
                if (response.isSuccess) {
                    val data = response.responseMessage
                    if (data != null) {
                        val adapter = moshi.adapter<StateUpdateResponse>(StateUpdateResponse::class.java)
                        adapter.fromJsonSafely(data)
                            ?.let { ResponseTaskResult(it) }
                            ?: ResponseTaskResult(SpireRemoteTaskError(4, "State update was malformed"))
                    } else {
                        val message = "response.data was null on successful request"
                        zerror(message)
                        ResponseTaskResult(SpireRemoteTaskError(-1, message))
                    }
                } else {
                    ResponseTaskResult(response.error)
                }
            } else {
                val message = "sendReponseMessage shouldn't return null"
                zerror(message)
                ResponseTaskResult(SpireRemoteTaskError(-1, message))
            }
        }
    }

    /**
     * Passes both fields as they are, so the listener must itself check which of the two is set.
     */
    private fun deliverResult(result: ResponseTaskResult<StateUpdateResponse>) {
        listener?.invoke(result.response, result.taskError)
    }

    override fun onPostExecute(result: ResponseTaskResult<StateUpdateResponse>) {
        if (result.isSuccessful) {
            deliverResult(result)
        } else {
            // Every outcome, including native error 13, is currently delivered unchanged
            when (val remoteError = result.remoteError) {
                is ResponseError -> {
                    when (remoteError.version) {
                        13 -> {
                            deliverResult(result)
                        }
                        else -> {
                            deliverResult(result)
                        }
                    }
                }
                else -> {
                    deliverResult(result)
                }
            }
        }
    }

    fun setListener(listener: (StateUpdateResponse?, SpireRemoteTaskError?) -> Unit) {
        this.listener = listener
    }

    override fun onCancelled() {
        // AsyncTask runs this instead of onPostExecute after cancel, so any result from
        // doInBackground is discarded and the listener sees a null response with code 11 and no
        // message.
        listener?.invoke(null, SpireRemoteTaskError(11, null))
    }
}
