package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.StopCommand

/**
 * Supplies a new StopCommand on every invocation and holds no state.
 */
internal object StopCommandFactory : () -> StopCommand {
    override fun invoke(): StopCommand {
        return StopCommand()
    }
}
