/*
 * Receives the reply to a GetChainStatesCommand and passes only its chainStates to onResult. A
 * null response or any non-null error counts as a failure: the command name and error are logged,
 * the optional onFailure runs, and onResult is not called.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.GetChainStatesCommand
import com.brirevik.spire.audio.data.effects.GetChainStatesResponse
import com.brirevik.spire.remote.SpireRemoteTaskError
import timber.log.Timber

internal class GetChainStatesCallback(
    val command: GetChainStatesCommand,
    val onFailure: (() -> Unit)?,
    val onResult: (Any?) -> Unit
) : (GetChainStatesResponse?, SpireRemoteTaskError?) -> Unit {

    override fun invoke(response: GetChainStatesResponse?, error: SpireRemoteTaskError?) {
        if (response == null || error != null) {
            Timber.w("Command '${command.commandName}' failed: $error")
            onFailure?.invoke()
            return
        }

        onResult(response.chainStates)
    }

}
