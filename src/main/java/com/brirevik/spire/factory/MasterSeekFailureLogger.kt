package com.brirevik.spire.factory

/**
 * Acts only when a seek fails; a true result does nothing.
 */
private object MasterSeekFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("Seek command failed")
        }
    }
}
