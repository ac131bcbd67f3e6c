package com.brirevik.spire.playback

import g.b.d0.j_2

internal object RecordingFilter : j_2<Boolean> {

    /**
     * Returns the flag as given: true exactly when recording.
     */
    override fun c(recording: Boolean): Boolean = recording
}
