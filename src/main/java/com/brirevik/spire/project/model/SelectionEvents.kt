/*
 * Exposes two RxJava Flowable streams: track icon pick results and selection clears.
 */
package com.brirevik.spire.project.model

import io.reactivex.Flowable

interface SelectionEvents {
    val trackIconSelected: Flowable<SelectedTrackIconResult>

    val selectionCleared: Flowable<Unit>
}
