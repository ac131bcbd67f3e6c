package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when the pause command fails; success does nothing.
 */
internal object PauseCommandLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("pause command failed")
        }
    }
}
