/*
 * Exposes track models as a list stream, a current list snapshot, and one Optional stream per
 * track index.
 */
package com.brirevik.spire.project.model

import io.reactivex.Flowable
import java.util.Optional

interface TrackModelSource {
    fun observeTrackModels(): Flowable<List<TrackModel>>
    fun getTrackModels(): List<TrackModel>
    fun observeTrackModel(index: Int): Flowable<Optional<TrackModel>>
}
