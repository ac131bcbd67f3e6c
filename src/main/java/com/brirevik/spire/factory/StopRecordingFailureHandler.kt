package com.brirevik.spire.factory

/**
 * Only a failed stop is logged; a successful one does nothing.
 */
object StopRecordingFailureHandler : (Boolean) -> Unit {
    override fun invoke(success: Boolean) = reportStopFailure(success)

    fun reportStopFailure(success: Boolean) = when {
        !success -> {
            n.a.a.l("Stopping recording failed")
        }
        else -> {
        }
    }
}
