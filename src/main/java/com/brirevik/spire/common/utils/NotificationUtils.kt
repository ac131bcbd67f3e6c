/*
 * Builds notifications whose tap opens the app's launch activity, and registers notification
 * channels. buildNotificationForResource only resolves the title string and delegates to
 * buildNotification, which owns all notification building. On API 26 and above, a notification's
 * channel id should name a channel already registered, for example through createChannel.
 */
package com.brirevik.spire.common.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.brirevik.spire.R

/**
 * group of utility functions for working with notifications
 */

object NotificationChannels {

    /**
     * builds a notification from a notification channel id string that includes and intent
     */
    fun buildNotificationForResource(context: Context, channelId: String, titleResId: Int): Notification? {
        val contentTitle = context.getString(titleResId)
        return buildNotification(context,channelId,contentTitle)
    }
    /**
     * similar to `buildNotificationForResource` but without a string resource
     */
    fun buildNotification(context: Context, channelId: String, title: String, message: String? = null, style: NotificationCompat.Style? = null): Notification? {
        // Passing the theme resolves the colour against the current theme; the builder uses it as
        // the accent colour.
        val colorTeal = context.resources.getColor(R.color.colorTeal, context.theme)
        val packageManager = context.packageManager
        val launchIntent = packageManager.getLaunchIntentForPackage(context.packageName)

        // The return inside this block exits the whole function, so the code after it runs only
        // when no launch intent was found.
        launchIntent?.apply {
            setPackage(null)
            val pendingIntent = PendingIntent.getActivity(context.applicationContext, 0, launchIntent, 0)

            val builder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_spire_logo_small_white)
                    .setColor(colorTeal)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setStyle(style)

            // Message and style may be null, which leaves the content text unset and applies no
            // expanded style.
            return builder.build()
        }
        // Reports the missing launch intent and returns null, so callers must handle a null
        // notification.
        zerror("Launch intent was null for package ${context.packageName}")

        return null
    }


    fun createChannel(context: Context, importance: Int = NotificationManager.IMPORTANCE_LOW, channelId: String, channelName: String, description: String? = null, enableVibration: Boolean = false) {
        // Channels exist only from API 26, so on older versions this returns without doing
        // anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val notificationChannel = NotificationChannel(channelId, channelName, importance).apply {
            // Sets the channel's description property from the parameter, which may be null.
            this.description = description
            this.enableVibration(enableVibration)
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager!!.createNotificationChannel(notificationChannel)
    }
}
