package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when a seek fails; a true result does nothing.
 */
private object MasterSeekFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("Seek command failed")
        }
    }
}
