package com.brirevik.spire.audio.extensions

import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A suspending wrapper around `SpireWireAudioEngine.stopSynchronously` that runs it through `withContext`
 * and returns its result.
 */
suspend fun SpireWireAudioEngine.stopAsync(): Boolean {
    // Runs stopSynchronously in the Dispatchers.IO context, not the caller's. The caller suspends until it
    // returns.
    return withContext(Dispatchers.IO) {
        stopSynchronously()
    }
}
