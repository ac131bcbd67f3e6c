/*
 * Drives remote play, pause, record and stop requests over a RemoteRequests client. Each action
 * has its own CommandRequest, built with a factory for its command type, and wraps the caller's
 * completion in a matching adapter. Record reports a PlaybackResult, while the other three report
 * a Boolean.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.common.extensions.anyValueIsTrue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.remote.CommandRequest
import com.brirevik.spire.remote.RemoteRequests

class TransportRemote(commandClient: RemoteRequests) : TransportControl,
    EnabledSource {
    private val playCommand = CommandRequest(commandClient, PlayCommandFactory)
    private val pauseCommand = CommandRequest(commandClient, PauseCommandFactory)
    private val recordCommand = CommandRequest(commandClient, RecordCommandFactory)
    private val stopCommand = CommandRequest(commandClient, StopCommandFactory)

    override fun pause(completion: (Boolean) -> Unit) {
        pauseCommand.execute(PauseCompletion(completion))
    }

    override fun play(completion: (Boolean) -> Unit) {
        playCommand.execute(PlayCompletion(completion))
    }

    override fun record(completion: (PlaybackResult) -> Unit) {
        recordCommand.execute(RecordCompletion(completion))
    }

    override fun stop(completion: (Boolean) -> Unit) {
        stopCommand.execute(StopCompletion(completion))
    }

    /**
     * Must stay below the four requests because property initializers run in declaration order. It
     * combines their executing values with anyValueIsTrue, is built once, and observeEnabled
     * returns the same instance on every call.
     */
    private val state = listOf(
            playCommand.executing,
            pauseCommand.executing,
            recordCommand.executing,
            stopCommand.executing
    ).anyValueIsTrue()

    override fun observeEnabled(): ReadableValue<Boolean> {
        return state
    }
}
