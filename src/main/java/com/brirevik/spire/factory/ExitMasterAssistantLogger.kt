package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when leaving master assistant mode fails; success does nothing.
 */
private object ExitMasterAssistantLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("Failed to exit master assistant mode")
        }
    }
}
