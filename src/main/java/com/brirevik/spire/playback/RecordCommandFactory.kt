package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.RecordCommand

/**
 * Builds a new RecordCommand for every execution.
 */
internal object RecordCommandFactory : () -> RecordCommand {
    override fun invoke(): RecordCommand {
        return RecordCommand()
    }
}
