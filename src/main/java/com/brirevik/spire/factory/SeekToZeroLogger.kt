package com.brirevik.spire.factory

/**
 * Acts only when seeking to zero fails; success does nothing.
 */
private object SeekToZeroLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("Seek to zero failed")
        }
    }
}
