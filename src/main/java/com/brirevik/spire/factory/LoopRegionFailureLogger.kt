package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when setLoopRegion fails; a true result does nothing.
 */
private object LoopRegionFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("setLoopRegion command failed")
        }
    }
}
