package com.brirevik.spire.audio.data.effects

import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Requests the properties of every effect chain the device offers.
 */
@SpireCommandName(commandName = "/effect/getChainProperties")
class GetEffectChainPropertiesCommand : RemoteCommand<GetEffectChainPropertiesResponse>()
