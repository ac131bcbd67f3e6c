/*
 * Result callback for stopping a recording. It logs a warning only when success is false and does
 * nothing otherwise.
 */
package com.brirevik.spire.factory

import timber.log.Timber

object StopRecordingFailureHandler : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = reportStopFailure(success)

    fun reportStopFailure(success: Boolean) = when {
        !success -> {
            Timber.w("Stopping recording failed")
        }
        else -> {
        }
    }
}
