package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Redoes the last undone edit of the current project on the device; no body, the reply carries
 * no data.
 */
@SpireCommandName("/currentProject/redo")
class RedoCommand : RemoteCommand<EmptyRemoteResponse>()
