package com.brirevik.spire.factory

/**
 * Acts only when the pause command fails; success does nothing.
 */
private object PauseCommandLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("pause command failed")
        }
    }
}
