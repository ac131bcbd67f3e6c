/*
 * Handles the Boolean reply to a chain-selection command. On an error it logs and reports false.
 * Otherwise, if the reply is true, the tracker records chainName as the selected track, and then
 * onResult receives that same result.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.RemoteCommand
import timber.log.Timber

class SelectChainCallback(
    val command: RemoteCommand<*>,
    val control: RemoteAudioEngineControl,
    val chainName: String,
    val onResult: (Boolean) -> Unit
) : (Boolean, SpireRemoteTaskError?) -> Unit {

    override fun invoke(result: Boolean, error: SpireRemoteTaskError?) {
        if (error != null) {
            Timber.w("Command '${command.commandName}' failed: $error")
            onResult(false)
            return
        }

        if (result) {
            control.concreteProjectOperationTracker.selectTrack(chainName)
        }

        onResult(result)
    }

}
