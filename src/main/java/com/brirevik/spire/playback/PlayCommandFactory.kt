package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.PlayCommand

/**
 * Supplies a new PlayCommand on every invocation and holds no state.
 */
internal object PlayCommandFactory : () -> PlayCommand {
    override fun invoke(): PlayCommand {
        return PlayCommand()
    }
}
