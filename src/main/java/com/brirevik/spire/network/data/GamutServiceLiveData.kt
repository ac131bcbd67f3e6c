/*
 * Publishes the outcome of browsing for the _gamut._tcp service in the local. domain while
 * observers are active, and resets to null when they leave. Activation starts a browse that
 * ignores errors plus a countdown of 500. If the countdown finishes first, it restarts the browse
 * with errors reported and schedules a 10 s timeout that posts DiscoveryFailed. Every emission
 * from the browse stops the countdown and cancels the pending timeout.
 */
package com.brirevik.spire.network.data

import android.os.Handler
import androidx.lifecycle.LiveData
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.utils.CountdownTimer
import com.brirevik.spire.network.connection.DiscoveryResult
import com.brirevik.spire.network.connection.DnsServiceDiscoveryHandler
import io.reactivex.disposables.Disposable
import timber.log.Timber
import java.net.InetAddress

// Monitor and publish server discovery outcomes.
class GamutServiceLiveData(private val serviceDiscoveryHandler: DnsServiceDiscoveryHandler)
    : LiveData<GamutServiceLiveData.DiscoveryState?>() {
    /**
     * Only one browse subscription is held; each start disposes the previous one before replacing
     * it.
     */
    private var resolveSubscription: Disposable? = null
    private val handler = Handler()
    private val timeoutTask = TimeoutTask()
    // When this finishes, discovery restarts with errors reported and the timeout task is scheduled.
    private val discoveryTimeout = CountdownTimer(
        startTime = 500L,
        onFinish = {
            stopDiscovery()
            handler.postDelayed(timeoutTask, 10000L)
            startDiscovery()
        }
    )

    sealed class DiscoveryState {
        // A Gamut service exists under the provided address.
        data class GamutService(val gamutAddress: InetAddress, val uniqueID: String) : DiscoveryState()

        // Failed to detect a gamut service.
        object DiscoveryFailed : DiscoveryState()
    }

    override fun onActive() {
        super.onActive()
        Timber.d("Service discovery active")
        startDiscovery(true)
        discoveryTimeout.start()
    }

    override fun onInactive() {
        super.onInactive()
        discoveryTimeout.stop()
        handler.removeCallbacks(timeoutTask)
        stopDiscovery()
        // Clearing the value keeps a later observer from receiving a result left over from an
        // earlier active period.
        value = null
        Timber.d("Unregistered service discovery stuff")
    }

    private fun startDiscovery(ignoreErrors: Boolean = false) {
        // The lock makes the dispose-and-replace of resolveSubscription atomic with stopDiscovery,
        // which the countdown and TimeoutTask also call.
        synchronized(this) {
            Timber.d("Starting service discovery - ignore errors = $ignoreErrors")
            resolveSubscription?.dispose()
            resolveSubscription = serviceDiscoveryHandler.browseForServices("_gamut._tcp", "local.", "ID", ignoreErrors)
                .subscribe({
                    Timber.d("Resolved gamut service - $it")
                    // Even a Searching emission, or one of the ignored kinds, stops the countdown
                    // and the timeout.
                    discoveryTimeout.stop()
                    handler.removeCallbacks(timeoutTask)
                    it.getOrNull()?.let { result ->
                        when (result) {
                            is DiscoveryResult.Searching -> {
                                // During the first, error-ignoring browse, Searching is not
                                // reported; once the countdown has restarted the browse, Searching
                                // becomes DiscoveryFailed.
                                if (!ignoreErrors) {
                                    value = DiscoveryState.DiscoveryFailed
                                }
                            }
                            is DiscoveryResult.ServiceLocated -> {
                                value = DiscoveryState.GamutService(result.gamutAddress, result.uniqueId)
                            }
                            else -> {
                                // ignore other results
                            }
                        }
                    }
                }, { error ->
                    Timber.e(error, "Error resolving service")
                    // The countdown is not stopped here, so an error in the first browse still
                    // lets it restart the browse with errors reported.
                    handler.removeCallbacks(timeoutTask)
                    if (!ignoreErrors) {
                        Timber.d("Posting error")
                        value = DiscoveryState.DiscoveryFailed
                    }
                })
        }
    }

    private fun stopDiscovery() = synchronized(this) {
        Timber.d("Stopping service discovery")
        resolveSubscription?.dispose()
    }

    private inner class TimeoutTask : Runnable {
        override fun run() {
            try {
                stopDiscovery()
                Timber.w("Service discovery timed out")
                // postValue schedules the update on the main thread rather than setting the value
                // directly.
                postValue(DiscoveryState.DiscoveryFailed)
            } catch (e: Throwable) {
            }
        }
    }
}
