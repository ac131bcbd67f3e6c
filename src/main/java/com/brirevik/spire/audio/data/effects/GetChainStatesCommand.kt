package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Requests the chain state of every input channel.
 */
@SpireCommandName(commandName = "/effect/getChainStates")
class GetChainStatesCommand : RemoteCommand<GetChainStatesResponse>()
