/*
 * Sends a message that expects no reply payload on a background thread, then reports success and a
 * mapped error to a listener on the main thread.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.remote.nativewrapper.RemoteApi
import com.brirevik.spire.remote.nativewrapper.SimpleResponse
import timber.log.Timber

class SimpleMessageTask(
        private val remote: RemoteApi,
        private val messageName: String,
        private val message: String?)
    : AsyncTask<Void, Void, SimpleResponse>() {

    private var listener: ((success: Boolean, error: SpireRemoteTaskError?) -> Unit)? = null

    override fun doInBackground(vararg params: Void?): SimpleResponse {
        return if (message != null) {
            remote.sendSimpleMessage(messageName, message)
        } else {
            remote.sendSimpleMessage(messageName)
        }
    }

    override fun onPostExecute(response: SimpleResponse?) {
        // A null response counts as failure, and the mapper then receives a null error.
        val success = response?.isSuccess ?: false
        val error = if (success) null else RemoteErrorMapper.fromNativeError(response?.error)
        listener?.invoke(success, error)
    }

    fun setListener(listener: ((success: Boolean, error: SpireRemoteTaskError?) -> Unit)) {
        this.listener = listener
    }

    override fun onCancelled() {
        Timber.d("on cancelled")
        // Cancellation reports failure with error code 11, the same code ResponseCommandTask uses.
        listener?.invoke(false, SpireRemoteTaskError(11, null))
    }
}
