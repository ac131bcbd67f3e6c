package com.brirevik.spire.analytics.model

/**
 * How a recording ended: it ran until the user finished it (Completed) or it was stopped early
 * (Stopped). Logged with the "Finished recording" event as "Recording outcome".
 */
sealed class RecordingOutcome(val analyticsValue: String) {
    object Completed : RecordingOutcome("Completed")
    object Stopped : RecordingOutcome("Stopped")
}
