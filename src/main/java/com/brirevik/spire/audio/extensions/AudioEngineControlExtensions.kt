/*
 * Wraps callback-based AudioEngineControl commands as suspending calls that resume with the
 * callback's success flag. These are chained into pause and loop-region sequences that log a
 * warning when a step fails.
 */
package com.brirevik.spire.audio.extensions

import com.brirevik.spire.timeline.TimelineRegion
import com.brirevik.spire.playback.AudioEngineControl
import timber.log.Timber
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun AudioEngineControl.clearLoopRegionAndPause() {
    // Pausing happens first, and if it fails the loop region is left in place.
    if (!pauseAndAwait()) {
        Timber.w("Failed to pause playback when clearing the loop region")
        return
    }
    if (!setLoopRegionAndAwait(null)) {
        Timber.w("Failed to clear loop region")
        return
    }
}

/**
 * The coroutine stays suspended until pause calls its completion, then resumes once with that
 * flag.
 */
suspend fun AudioEngineControl.pauseAndAwait(): Boolean = suspendCoroutine {
    pause {
        isSuccess -> it.resume(isSuccess)
    }
}

suspend fun AudioEngineControl.startPlaybackAndAwait(): Boolean = suspendCoroutine {
    play {
        isSuccess -> it.resume(isSuccess)
    }
}

suspend fun AudioEngineControl.seekAndAwait(time: Float): Boolean  = suspendCoroutine {
    seek(time) {
        isSuccess -> it.resume(isSuccess)
    }
}


/**
 * This seek does not suspend, and the default completion ignores the result.
 */
fun AudioEngineControl.seekToZero(completion: ((Boolean) -> Unit) = {}) {
    seek(0f, completion)
}

suspend fun AudioEngineControl.setLoopRegionAndSeekToStart(loopRegion: TimelineRegion) {
    if (!setLoopRegionAndAwait(loopRegion)) {
        Timber.w("Failed to set loop region")
        return
    }
    if (!seekAndAwait(loopRegion.startTime)) {
        Timber.w("Failed to seek")
    }
}


suspend fun AudioEngineControl.setLoopRegionAndStartPlaybackFromStart(loopRegion: TimelineRegion) {
    // Playback starts even if setting the region or seeking failed, because that helper only logs
    // and returns Unit.
    setLoopRegionAndSeekToStart(loopRegion)
    if (!startPlaybackAndAwait()) {
        Timber.w("Failed to start playback after setting loop region")
    }
}

/**
 * Passing null clears the loop region, as clearLoopRegionAndPause does.
 */
suspend fun AudioEngineControl.setLoopRegionAndAwait(loopRegion: TimelineRegion?): Boolean  = suspendCoroutine {
    setLoopRegion(loopRegion) {
        isSuccess -> it.resume(isSuccess)
    }
}

suspend fun AudioEngineControl.stopAndAwait(): Boolean  = suspendCoroutine {
    stop {
        isSuccess -> it.resume(isSuccess)
    }
}
