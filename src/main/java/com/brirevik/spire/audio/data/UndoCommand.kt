package com.brirevik.spire.audio.data

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Undoes the last edit of the current project on the device (the history that
 * /currentProject/clearUndoRedoHistory clears); no body, the reply carries no data.
 */
@SpireCommandName("/currentProject/undo")
class UndoCommand : RemoteCommand<EmptyRemoteResponse>()
