package com.brirevik.spire.factory

/**
 * Acts only when the play command fails; success does nothing.
 */
private object PlayCommandLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("play command failed")
        }
    }
}
