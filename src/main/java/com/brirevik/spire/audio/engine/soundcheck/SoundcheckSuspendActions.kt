package com.brirevik.spire.audio.engine.soundcheck

/**
 * Each action suspends and returns whether it succeeded.
 */
internal interface SoundcheckSuspendActions {

    suspend fun startSoundcheckAt(sampleIndex: Int): Boolean

    suspend fun stopAndAwait(): Boolean

    suspend fun pauseAndAwait(): Boolean

}
