package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when the play command fails; success does nothing.
 */
internal object PlayCommandLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("play command failed")
        }
    }
}
