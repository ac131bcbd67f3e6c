package com.brirevik.spire.factory

import timber.log.Timber

/**
 * Acts only when seeking to zero fails; success does nothing.
 */
internal object SeekToZeroLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            Timber.w("Seek to zero failed")
        }
    }
}
