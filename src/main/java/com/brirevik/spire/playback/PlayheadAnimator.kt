package com.brirevik.spire.playback

import io.reactivex.Flowable

/**
 * Interface for a mechanism to animate the position of the playhead
 *
 */
interface PlayheadAnimator {
    /**
     * @return the current running state
     */
    fun isRunning(): Boolean

    /**
     * a [Flowable] of the playhead position
     */
    val position: Flowable<Float>

    /**
     * a [Flowable] of the playhead level
     */
    val level: Flowable<Float>

    /**
     * Animate to the specified [goal] from the given [start] position.
     */
    fun animateTo(start: Flowable<Float>, goal: Float, onFinished: (() -> Unit)?)

    /**
     * Stop any automatic animation.
     */
    fun stop()
}
