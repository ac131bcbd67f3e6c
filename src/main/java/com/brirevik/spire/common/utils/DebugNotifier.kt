/*
 * Posts debug notifications and answers questions about the build and debugger, judged by the
 * BuildConfig variant. Each showNotification call asks NotificationChannels to create the
 * high-importance debug channel. It then builds a big-text notification titled with the channel
 * name and posts it under a fresh id.
 */
package com.brirevik.spire.common.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Debug
import androidx.core.app.NotificationCompat
import com.brirevik.spire.BuildConfig

object DebugNotifier {

    private var notificationId = 0

    fun showNotification(context: Context, message: String) {

        if (!isDebugBuild()) {
            zerror("Attempted to create debug notification in non-debug build!")
            return
        }

        val channelId = "spire_debug_notifications"
        val channelName = "Debug"
        NotificationChannels.createChannel(context, NotificationManager.IMPORTANCE_HIGH, channelId, channelName)

        val style = NotificationCompat.BigTextStyle().bigText(message)
        val notification = NotificationChannels.buildNotification(
            context = context,
            channelId = channelId,
            title = channelName,
            message = message,
            style = style
        )
        // If the system service is unavailable, nothing is posted, though the id still advances.
        context.getSystemService(NotificationManager::class.java)?.notify(notificationId, notification)

        // Advancing after notify gives each call its own id, so a new message does not replace the
        // previous one.
        notificationId++
    }

    fun isEmulator(): Boolean = BuildConfig.BUILD_VARIANT == "emulator"

    /**
     * The emulator variant counts as a debug build, so notifications appear there too.
     */
    fun isDebugBuild(): Boolean =
        BuildConfig.BUILD_VARIANT == "debug" || BuildConfig.BUILD_VARIANT == "emulator"

    fun isDebuggerAttached(): Boolean = try {
        Debug.isDebuggerConnected()
    } catch (e: Exception) {
        // Any exception from the check is reported as no debugger attached.
        false
    }
}
