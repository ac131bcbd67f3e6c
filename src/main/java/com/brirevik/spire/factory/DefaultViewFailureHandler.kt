/*
 * Completion callback for a remote command, called with a success flag and an optional error. It
 * logs warnings when showing the audio engine mode's default view fails and does nothing on
 * success. Calling it as a function passes both arguments to reportDefaultViewResult.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.RemoteCommand
import timber.log.Timber

class DefaultViewFailureHandler(private val command: RemoteCommand<*>) : (Boolean, SpireRemoteTaskError?) -> Unit {
    override fun invoke(success: Boolean, error: SpireRemoteTaskError?) = reportDefaultViewResult(success, error)

    fun reportDefaultViewResult(success: Boolean, error: SpireRemoteTaskError?) =
            when {
                // An error wins over the flag: the command name and error are logged, then the
                // generic line, even when success is true.
                error != null -> {
                    Timber.w("Command '${command.commandName}' failed: $error")
                    Timber.w("Failed to show default view for audio engine mode")
                }
                // Without an error, a false flag logs only the generic line.
                !success -> {
                    Timber.w("Failed to show default view for audio engine mode")
                }
                else -> {}
            }
}
