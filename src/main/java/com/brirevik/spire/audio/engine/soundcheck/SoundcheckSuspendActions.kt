/*
 * Suspending soundcheck lifecycle steps, each reporting success as a Boolean result.
 */
package com.brirevik.spire.audio.engine.soundcheck

interface SoundcheckSuspendActions {

    suspend fun startSoundCheck(inputChannel: Int): Boolean

    suspend fun completeSoundcheckProcess(): Boolean

    suspend fun stopSoundcheck(): Boolean

}
