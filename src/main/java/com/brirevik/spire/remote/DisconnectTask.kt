/*
 * Runs a remote disconnect off the main thread and then stops the subscriber; the task yields no
 * result, so callers get no completion signal.
 */
package com.brirevik.spire.remote

import android.os.AsyncTask
import com.brirevik.spire.remote.nativewrapper.RemoteApi
import com.brirevik.spire.remote.nativewrapper.SubscriberType

class DisconnectTask(
        private val remote: RemoteApi,
        private val subscriber: SubscriberType)
    : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        remote.disconnect()
        subscriber.stop()

        return null
    }

}
