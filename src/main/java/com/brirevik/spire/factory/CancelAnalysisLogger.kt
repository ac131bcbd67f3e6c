package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when cancelling the analysis fails; success does nothing.
 */
private object CancelAnalysisLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("Error cancelling master assistant analysis")
        }
    }
}
