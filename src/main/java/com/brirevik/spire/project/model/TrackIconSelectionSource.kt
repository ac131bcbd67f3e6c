/*
 * Lifecycle adapter turning start and stop calls into Unit emissions on two PublishProcessors,
 * which do not replay, so late subscribers miss earlier emissions.
 */
package com.brirevik.spire.project.model

import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor

class TrackIconSelectionSource : Lifecycle {
    private val trackIconSubject = PublishProcessor.create<Unit>()
    private val trackIconRequests = PublishProcessor.create<Unit>()

    val selectionEvents: Flowable<Unit>
        get() = trackIconSubject
    val trackIconEvents: Flowable<Unit>
        get() = trackIconRequests


    /**
     * Start emits on trackIconEvents, not selectionEvents; stop is what feeds selectionEvents.
     */
    override fun start() {
        trackIconRequests.onNext(Unit)
    }

    override fun stop() {
        trackIconSubject.onNext(Unit)
    }
}
