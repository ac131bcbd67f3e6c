package com.brirevik.spire.remote.data.ui

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName

/**
 * Returns the device's screen to the default view of its current audio engine mode.
 */
@SpireCommandName(commandName = "/ui/showDefaultViewForCurrentAudioEngineMode")
class ShowDefaultViewForCurrentAudioEngineModeCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Shows the device's stand-by view (e.g. while the app shares or transfers files).
 */
@SpireCommandName(commandName = "/ui/showStandByView")
class ShowStandByViewCommand : RemoteCommand<EmptyRemoteResponse>()
