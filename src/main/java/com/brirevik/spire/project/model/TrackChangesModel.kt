package com.brirevik.spire.project.model

import io.reactivex.Flowable
import java.util.Optional

/**
 * Streams of local per-track changes, addressed by track index.
 */
interface TrackChangesModel {
    /**
     * Pairs both values so one emission updates gain and pan together.
     */
    data class GainAndPan(val gain: Float, val pan: Float)

    fun observeMute(index: Int): Flowable<Optional<Boolean>>
    fun observeGainAndPan(index: Int): Flowable<Optional<GainAndPan>>
}
