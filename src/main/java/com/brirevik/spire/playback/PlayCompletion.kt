package com.brirevik.spire.playback

import com.brirevik.spire.remote.ErrorCompletion

/**
 * Adapts a Boolean callback to ErrorCompletion by forwarding only the success flag. Any error
 * details are dropped.
 */
internal class PlayCompletion(val completion: (Boolean) -> Unit): (ErrorCompletion) -> Unit {
    override fun invoke(response: ErrorCompletion) {
        completion(response.success)
    }
}
