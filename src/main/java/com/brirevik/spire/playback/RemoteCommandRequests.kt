package com.brirevik.spire.playback

import android.os.AsyncTask
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.toSerializedCommand
import com.brirevik.spire.remote.nativewrapper.SimpleResponse
import timber.log.Timber

/**
 * Sends [command] (serialized as toSerializedCommand does) as a request without a response and
 * hands only whether it succeeded to [completion]; a failure is logged with its error.
 */
inline fun <reified TResponse : RemoteResponse> RemoteRequests.sendRequest(
        command: RemoteCommand<TResponse>,
        noinline completion: (Boolean) -> Unit = {}
): AsyncTask<Void, Void, SimpleResponse> {
    val commandName = command.commandName
    return sendRequest(command.toSerializedCommand()) { success, error ->
        if (!success) Timber.w("Command '$commandName' failed: $error")
        completion(success)
    }
}
