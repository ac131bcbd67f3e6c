/*
 * Turns remote callbacks into reactive state: each connect emits a Unit on the processor and
 * resets the soundcheck flag. Each state update that carries soundcheck state copies its active
 * flag.
 */
package com.brirevik.spire.audio.engine.soundcheck

import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.SpireRemoteListener
import com.brirevik.spire.remote.data.StateUpdateResponse
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

/**
 * Emits on [updates] each time the remote connects and tracks in [soundcheckFlow] whether a soundcheck is active.
 *
 */
class RemoteEventListener : RemoteEventSource, SpireRemoteListener {
    private val publisher = PublishProcessor.create<Unit>()

    override val updates: Flowable<Unit> = publisher

    private val soundcheckState = BehaviorValue(false)

    override val soundcheckFlow: ReadableValue<Boolean> = soundcheckState

    override fun onConnected() {
        publisher.onNext(Unit)
        // A new connection assumes no soundcheck is running until a state update says otherwise.
        soundcheckState.value = false
    }

    override fun onStateUpdate(response: StateUpdateResponse) {
        // Updates without soundcheck state leave the last flag unchanged.
        response.soundcheckState?.let {
            soundcheckState.value = (it.isActive)
        }
    }
}
