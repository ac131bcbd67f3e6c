/*
 * Listens for remote events and passes the raw text of each message to DebugNotifier, which shows
 * it as a notification using the stored Android context.
 */
package com.brirevik.spire.remote.handler

import android.content.Context
import com.brirevik.spire.common.utils.DebugNotifier
import com.brirevik.spire.remote.RemoteEventListener
import com.brirevik.spire.remote.SpireSubscriptionHandler

class SpireRemoteMessageHandler (private val context: Context,
    spireSubscriptionHandler: SpireSubscriptionHandler
) : RemoteEventListener {

    override fun onMessage(message: String) {
        DebugNotifier.showNotification(context, message)
    }
}
