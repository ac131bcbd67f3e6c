/*
 * Rx predicate that passes only true values, so recordingPlayhead updates when recording starts.
 */
package com.brirevik.spire.playback

import io.reactivex.functions.Predicate

internal object RecordingFilter : Predicate<Boolean> {

    override fun test(recording: Boolean): Boolean = recording
}
