package com.brirevik.spire.project.model

import io.reactivex.Flowable

/**
 * Both streams are Flowables. Clearing a selection emits Unit with no payload.
 */
interface SelectionEvents {
    fun trackIconSelected(): Flowable<SelectedTrackIconResult>

    fun selectionCleared(): Flowable<Unit>
}
