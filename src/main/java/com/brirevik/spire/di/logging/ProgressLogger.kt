/*
 * Logs each diagnostics download progress value at debug level.
 */
package com.brirevik.spire.di.logging

import timber.log.Timber

object ProgressLogger : (Float)->Unit {
    override fun invoke(progress: Float) {
        Timber.d("Diagnostics transfer progress: $progress")
    }
}
