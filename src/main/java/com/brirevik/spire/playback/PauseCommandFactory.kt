/*
 * Supplies a new PauseCommand on every invocation and holds no state.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.PauseCommand

internal object PauseCommandFactory : () -> PauseCommand {
    override fun invoke(): PauseCommand {
        return PauseCommand()
    }
}
