/*
 * Records the requested time signature in the project operation tracker, but only after the remote
 * command replies true. An error is logged with the command name, and a false reply changes
 * nothing. This callback has no completion of its own to notify.
 */
package com.brirevik.spire.playback

import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.RemoteCommand
import timber.log.Timber

class SetTimeSignatureCallback(
    val command: RemoteCommand<*>,
    val control: RemoteAudioEngineControl,
    val timeSignature: TimeSignature
) : (Boolean, SpireRemoteTaskError?) -> Unit {

    override fun invoke(result: Boolean, error: SpireRemoteTaskError?) {
        if (error != null) {
            Timber.w("Command '${command.commandName}' failed: $error")
            return
        }

        if (result) {
            control.concreteProjectOperationTracker.setTimeSignature(timeSignature)
        }
    }

}
