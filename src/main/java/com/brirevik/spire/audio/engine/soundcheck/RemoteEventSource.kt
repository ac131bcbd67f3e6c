/*
 * Contract for observing remote connection ticks and the current soundcheck-active flag.
 */
package com.brirevik.spire.audio.engine.soundcheck

import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.Flowable

interface RemoteEventSource {

    val updates: Flowable<Unit>

    val soundcheckFlow: ReadableValue<Boolean>
}
