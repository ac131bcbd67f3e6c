package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when pausing playback fails; success does nothing.
 */
private object PausePlaybackFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("Pause playback failed")
        }
    }
}
