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
     * @return a [Flowable] of the playhead position
     */
    fun getPosition(): Flowable<Float>

    /**
     * @return a [Flowable] of the playhead level
     */
    fun getLevel(): Flowable<Float>

    /**
     * Animate to the specified [goal] from the given [start] position.
     */
    fun animateTo(start: Flowable<Float>, goal: Float, onFinished: () -> Unit)

    /**
     * Stop any automatic animation.
     */
    fun stop()
}
