package com.brirevik.spire.factory

/**
 * Acts only when bypassing fails; success does nothing.
 */
private object BypassFailureLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("Error bypassing master assistant")
        }
    }
}
