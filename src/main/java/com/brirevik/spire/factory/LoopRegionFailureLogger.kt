package com.brirevik.spire.factory

/**
 * Acts only when setLoopRegion fails; a true result does nothing.
 */
private object LoopRegionFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("setLoopRegion command failed")
        }
    }
}
