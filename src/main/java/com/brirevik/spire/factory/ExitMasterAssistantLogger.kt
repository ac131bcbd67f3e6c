package com.brirevik.spire.factory

/**
 * Acts only when leaving master assistant mode fails; success does nothing.
 */
private object ExitMasterAssistantLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("Failed to exit master assistant mode")
        }
    }
}
