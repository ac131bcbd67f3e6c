package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when bypassing fails; success does nothing.
 */
private object BypassFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("Error bypassing master assistant")
        }
    }
}
