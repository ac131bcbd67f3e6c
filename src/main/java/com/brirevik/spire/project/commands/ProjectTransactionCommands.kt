package com.brirevik.spire.project.commands

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Opens a project transaction on the device: the project changes sent until
 * EndProjectTransactionCommand (audio, notes, metadata of a project upload) belong together.
 * No body; the reply is empty.
 */
@SpireCommandName(commandName = "/project/beginTransaction")
class BeginProjectTransactionCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Closes the transaction BeginProjectTransactionCommand opened. No body; the reply is empty.
 */
@SpireCommandName(commandName = "/project/endTransaction")
class EndProjectTransactionCommand : RemoteCommand<EmptyRemoteResponse>()
