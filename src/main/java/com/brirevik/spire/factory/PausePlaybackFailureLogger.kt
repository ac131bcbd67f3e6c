package com.brirevik.spire.factory

/**
 * Acts only when pausing playback fails; success does nothing.
 */
private object PausePlaybackFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("Pause playback failed")
        }
    }
}
