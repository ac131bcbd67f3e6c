/*
 * Receives the reply to a GetEffectChainPropertiesCommand and passes only its chainProperties to
 * onResult. A null response or any non-null error is treated as a failure: the command name and
 * error are logged, the optional onFailure runs, and onResult is skipped.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.audio.data.effects.GetEffectChainPropertiesCommand
import com.brirevik.spire.audio.data.effects.GetEffectChainPropertiesResponse
import com.brirevik.spire.remote.SpireRemoteTaskError
import timber.log.Timber

internal class GetEffectChainPropertiesCallback(
    val command: GetEffectChainPropertiesCommand,
    val onFailure: (() -> Unit)?,
    val onResult: (Any?) -> Unit
) : (GetEffectChainPropertiesResponse?, SpireRemoteTaskError?) -> Unit {

    override fun invoke(response: GetEffectChainPropertiesResponse?, error: SpireRemoteTaskError?) {
        if (response == null || error != null) {
            Timber.w("Command '${command.commandName}' failed: $error")
            onFailure?.invoke()
            return
        }

        onResult(response.chainProperties)
    }

}
