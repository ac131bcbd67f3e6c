/*
 * Adapts a remote task's (success, error) result to a listener that takes only the success flag,
 * and logs a warning on failure.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.remote.SpireRemoteTaskError
import timber.log.Timber

internal class CreateResultCallback(private val listener: (wasSuccess: Boolean) -> Unit) : (Boolean, SpireRemoteTaskError?) -> Unit {
    override fun invoke(wasSuccess: Boolean, error: SpireRemoteTaskError?) {
        if (error == null && wasSuccess) {
            listener(wasSuccess)
        } else {
            // The listener still receives wasSuccess itself, so an error paired with wasSuccess
            // true still reports true.
            Timber.w("error creating and loading new project - ${error?.label} - ${error?.version}")
            listener(wasSuccess)
        }
    }
}
