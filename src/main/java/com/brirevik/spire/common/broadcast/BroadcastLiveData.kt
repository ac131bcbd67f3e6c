package com.brirevik.spire.common.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import androidx.lifecycle.LiveData

import timber.log.Timber

/**
 * LiveData for Android [Broadcast]. Messages will be posted on registered receivers on the main thread
 */
abstract class BroadcastLiveData<T>(private val context: Context) : LiveData<T>() {

    private var receiver: BroadcastReceiver? = null

    override fun onActive() {
        super.onActive()
        // Registers on the application context so the receiver is not tied to the lifetime of the
        // context passed in.
        val newReceiver = createReceiver()
        receiver = newReceiver
        context.applicationContext.registerReceiver(newReceiver, createIntentFilter())
        Timber.d("registered receiver - " + javaClass.name)
    }

    override fun onInactive() {
        super.onInactive()
        // Failures while unregistering are logged and swallowed, so onInactive never throws.
        try {
            receiver?.let { context.applicationContext.unregisterReceiver(it) }
            receiver = null
            Timber.d("unregistered receiver - " + javaClass.name)
        } catch (e: Exception) {
            Timber.e("Error unregistering receiver - " + javaClass.name)
        }
    }

    /**
     * @return IntentFilter which will be used with the instantiated [BroadcastReceiver] to listen for [Intent]s
     */
    protected abstract fun createIntentFilter(): IntentFilter

    /**
     * Provides the BroadcastReceiver to register. Override can customize which messages will be
     * posted to [observe] calls by calling [postIfChanged]
     */
    protected abstract fun createReceiver(): BroadcastReceiver

    /**
     * Use to post to [observe] calls.
     */
    protected fun postIfChanged(value: T) {
        // Skips values equal to the current one, so observers see changes only. While the current
        // value is null, posting null does nothing.
        if (this.value != value) {
            postValue(value)
        }
    }
}
