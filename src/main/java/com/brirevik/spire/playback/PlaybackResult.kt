package com.brirevik.spire.playback

/**
 * Outcome of a transport request: either Success, or a Failure tagged Busy or Other.
 */
sealed class PlaybackResult {

    object Success : PlaybackResult()

    data class Failure(val type: FailureType) : PlaybackResult()

    sealed class FailureType {
        object Busy : FailureType()
        object Other : FailureType()
    }
}
