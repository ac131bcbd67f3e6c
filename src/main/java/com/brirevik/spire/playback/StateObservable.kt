/*
 * Lets callers register callbacks for the playing, looping and recording flags and for playback
 * results.
 */
package com.brirevik.spire.playback

interface StateObservable {
    fun observePlaying(callback: (Boolean) -> Unit)
    fun observeLooping(callback: (Boolean) -> Unit)
    fun observeResult(callback: (PlaybackResult) -> Unit)
    fun observeRecording(callback: (Boolean) -> Unit)
}
