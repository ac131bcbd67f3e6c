package com.brirevik.spire.remote

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.NotificationChannels
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.prefs.AppSettings
import dagger.android.AndroidInjection
import javax.inject.Inject
import timber.log.Timber

/**
 * The bound service that keeps the app alive while it talks to a Spire device. It is started as a
 * foreground service and bound by SpireRemoteServiceManager, which gets it back through
 * [LocalBinder]. Its fields are filled by SpireRemoteServiceInjector (field injection through the
 * app's AndroidInjector); stopping the service disconnects the remote.
 */
class SpireRemoteService : Service() {

    inner class LocalBinder : Binder() {
        val service: SpireRemoteService
            get() = this@SpireRemoteService
    }

    @Inject lateinit var appSettings: AppSettings
    @Inject lateinit var connectionHandler: SpireRemoteConnectionHandler
    @Inject lateinit var subscriptionHandler: SpireSubscriptionHandler

    private val binder = LocalBinder()

    override fun onCreate() {
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Started with startForegroundService from Android O on: startForeground must follow promptly.
        NotificationChannels.createChannel(this, channelId = CHANNEL_ID, channelName = getString(R.string.app_name))
        val notification = NotificationChannels.buildNotificationForResource(this, CHANNEL_ID, R.string.app_name)
        if (notification != null) {
            startForeground(NOTIFICATION_ID, notification)
        } else {
            zerror("Could not build the foreground notification for SpireRemoteService")
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onUnbind(intent: Intent?): Boolean {
        Timber.d("SpireRemoteService unbound - stopping")
        // Unbinding follows a disconnect: the foreground service is no longer needed.
        stopForeground(true)
        stopSelf()
        return false
    }

    override fun onDestroy() {
        if (this::connectionHandler.isInitialized) {
            connectionHandler.disconnect()
        }
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL_ID = "spire_remote_connection"
        private const val NOTIFICATION_ID = 4301
    }
}
