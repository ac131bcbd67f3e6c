/*
 * Applies the requested Boolean to the tracker's metronome setting only after the remote command
 * reports true. An error is only logged, and a false result leaves the state unchanged. No caller
 * is notified in either case.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.RemoteCommand
import timber.log.Timber

class SetBooleanCallback(
    val command: RemoteCommand<*>,
    val control: RemoteAudioEngineControl,
    val value: Boolean
) : (Boolean, SpireRemoteTaskError?) -> Unit {

    override fun invoke(result: Boolean, error: SpireRemoteTaskError?) {
        if (error != null) {
            Timber.w("Command '${command.commandName}' failed: $error")
            return
        }

        if (result) {
            control.concreteProjectOperationTracker.setMetronomeEnabled(value)
        }
    }

}
