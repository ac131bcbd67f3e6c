package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Asks the device transport to stop; the command has no body and the reply carries no data.
 */
@SpireCommandName("/transport/stop")
class StopCommand : RemoteCommand<EmptyRemoteResponse>()
