/*
 * Adapts a (success, error) completion into a single Boolean callback for callers that only need
 * to know whether the command worked.
 */
package com.brirevik.spire.remote

import com.brirevik.spire.remote.data.RemoteCommand
import timber.log.Timber

class CommandResultHandler(
        val commandRemote : RemoteCommand<*>,
        val callback : (Boolean) -> Unit): (Boolean, SpireRemoteTaskError?) -> Unit {

        private fun handleResult(success: Boolean, error: SpireRemoteTaskError?) {
            // Any non-null error wins: the result is false and is logged with the command name,
            // even if success is true.
            error?.let {
                Timber.w("Command '${commandRemote.commandName}' failed: $error")
                callback(false)
                return
            }

            callback(success)
        }

    override fun invoke(success: Boolean, error: SpireRemoteTaskError?) {
        handleResult(success, error)
    }
}
