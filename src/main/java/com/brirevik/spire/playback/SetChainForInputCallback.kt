/*
 * Receives the reply to a SetChainForInputCommand and passes its result field to onResult. A null
 * response or any non-null error counts as a failure: it is logged with the command name, the
 * optional onFailure runs, and onResult is not called.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.SetChainForInputCommand
import com.brirevik.spire.audio.data.effects.SetChainForInputCommandResponse
import com.brirevik.spire.remote.SpireRemoteTaskError
import timber.log.Timber

internal class SetChainForInputCallback(
    val command: SetChainForInputCommand,
    val onFailure: (() -> Unit)?,
    val onResult: (Any?) -> Unit
) : (SetChainForInputCommandResponse?, SpireRemoteTaskError?) -> Unit {

    override fun invoke(response: SetChainForInputCommandResponse?, error: SpireRemoteTaskError?) {
        if (response == null || error != null) {
            Timber.w("Command '${command.commandName}' failed: $error")
            onFailure?.invoke()
            return
        }

        onResult(response.result)
    }

}
