package com.brirevik.spire.factory

/**
 * Acts only when cancelling the analysis fails; success does nothing.
 */
private object CancelAnalysisLogger : (Boolean) -> Unit {
    override fun invoke(wasSuccessful: Boolean) {
        if (!wasSuccessful) {
            n.a.a.l("Error cancelling master assistant analysis")
        }
    }
}
