/*
 * Callback for the transfer-completed request: it logs a warning when an error is reported and
 * ignores the success flag.
 */
package com.brirevik.spire.di.logging

import com.brirevik.spire.remote.SpireRemoteTaskError
import timber.log.Timber

object TransferCompleteCallback : (Boolean, SpireRemoteTaskError?)->Unit {
    override fun invoke(success: Boolean, error: SpireRemoteTaskError?) {
        if (error != null) {
            Timber.w("Failure sending diagnostics transfer complete message")
        }
    }
}
