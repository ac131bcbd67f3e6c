/*
 * Keeps a liveness check on the remote connection. start() marks the state Connecting, sends a
 * heartbeat command every second and runs a one-second timer that disconnects if nothing has
 * arrived for five seconds. Every item on messageReceivedStream refreshes lastHeartbeat, so any
 * incoming traffic keeps the link alive, not only heartbeat replies. disconnect() switches the
 * state to Disconnected, which stops the timer and makes the next pending heartbeat post return
 * without sending.
 */
package com.brirevik.spire.remote

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brirevik.spire.common.utils.PeriodicTimer2
import com.brirevik.spire.remote.data.pairing.HeartbeatCommand
import com.brirevik.spire.remote.data.toSerializedCommand
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber
import java.util.Date

class SpireRemoteHeartbeatManager(
        private val commandClient: RemoteRequests,
        messageReceivedStream: Observable<Unit>
) {

    sealed class HeartbeatConnectionState {
        object Connecting : HeartbeatConnectionState()
        object Disconnected : HeartbeatConnectionState()

        /**
         * Only Connecting counts as active, so disconnect() does nothing when the state is unset
         * or already Disconnected.
         */
        val isActive get() = this == Connecting
    }

    private var lastHeartbeat: Date? = null
    private val connectionStateData = MutableLiveData<HeartbeatConnectionState>()
    val connectionState: LiveData<HeartbeatConnectionState>
        get() = connectionStateData

    private val subscriptions = CompositeDisposable()
    private var timeoutTimer: PeriodicTimer2? = null

    init {
        subscriptions.add(messageReceivedStream.subscribe { updateLastHeartbeat() })
    }

    private fun updateLastHeartbeat() {
        lastHeartbeat = Date()
    }

    private fun scheduleHeartbeat() {
        // The no-argument Handler posts to the calling thread's Looper, so this must run on a
        // thread that has one.
        Handler().postDelayed({

            if (connectionStateData.value == HeartbeatConnectionState.Disconnected) {
                Timber.w("Not scheduling heartbeat since we're not in a connected state")
                return@postDelayed
            }

            sendHeartbeat()

        }, 1000)
    }


    private fun sendHeartbeat() {
        Timber.d("Sending heartbeat message")

        val command = HeartbeatCommand()

        commandClient.sendRequest(command.toSerializedCommand()) { _, error ->

            if (error == null || error.errorCode == 3) {
                scheduleHeartbeat()
            } else {
                disconnect()
            }
        }
    }

    private fun startTimeoutTimer() {
        stopTimeoutTimer()
        timeoutTimer = PeriodicTimer2(1000, {
            // Until start() sets it, lastHeartbeat is null and no timeout can fire.
            lastHeartbeat?.let {
                // Example: with the last message at t=10000 ms, the tick at t=15000 sees 5000 ms
                // elapsed and disconnects.
                if (Date().time - it.time >= 5000) {
                    Timber.w("Connection timed out")
                    disconnect()
                }
            }
        })

        timeoutTimer?.start()
    }

    private fun stopTimeoutTimer() {
        timeoutTimer?.stop()
        timeoutTimer = null
    }

    fun start() {
        connectionStateData.value = HeartbeatConnectionState.Connecting
        // Resets lastHeartbeat first so that a stale time from an earlier session cannot trigger
        // an immediate timeout.
        updateLastHeartbeat()
        scheduleHeartbeat()
        startTimeoutTimer()
    }

    fun disconnect() {
        if (connectionStateData.value?.isActive == true) {
            connectionStateData.value = HeartbeatConnectionState.Disconnected
            stopTimeoutTimer()
        }
    }

}
