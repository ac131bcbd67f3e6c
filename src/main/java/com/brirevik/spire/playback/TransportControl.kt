package com.brirevik.spire.playback

/**
 * The transport of the device's audio engine: each call sends its command and reports the outcome
 * to [completion] once the device replied.
 */
interface TransportControl {

    fun play(completion: (Boolean) -> Unit)

    fun pause(completion: (Boolean) -> Unit)

    fun stop(completion: (Boolean) -> Unit)

    /**
     * The outcome says whether recording started, or why not (busy or another failure).
     */
    fun record(completion: (PlaybackResult) -> Unit)
}
