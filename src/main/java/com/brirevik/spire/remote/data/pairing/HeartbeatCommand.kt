package com.brirevik.spire.remote.data.pairing

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * The keep-alive sent by SpireRemoteHeartbeatManager one second after each reply. It has no body;
 * the reply is an EmptyRemoteResponse.
 */
@SpireCommandName(commandName = "/heartbeat")
class HeartbeatCommand : RemoteCommand<EmptyRemoteResponse>()
