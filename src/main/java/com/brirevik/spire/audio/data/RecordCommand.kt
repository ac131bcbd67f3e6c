package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Asks the device transport to record; the command has no body and the reply carries no data.
 */
@SpireCommandName("/transport/record")
class RecordCommand : RemoteCommand<EmptyRemoteResponse>()
