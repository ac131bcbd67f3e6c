package com.brirevik.spire.remote.data.diagnostics

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Asks the device to gather its diagnostics into a file; /diagnostics/readyForTransfer follows.
 */
@SpireCommandName(commandName = "/diagnostics/createDiagnosticsFile")
class CreateDiagnosticsFileCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Tells the device the diagnostics file was received (GETDIAGNOSTICS finished).
 */
@SpireCommandName(commandName = "/diagnostics/transferCompleted")
class DiagnosticsTransferCompletedCommand : RemoteCommand<EmptyRemoteResponse>()
