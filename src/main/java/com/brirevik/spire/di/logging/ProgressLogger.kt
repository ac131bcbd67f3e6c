package com.brirevik.spire.di.logging

/**
 * Passed to getDiagnosticsFile as its progress callback; it never affects the transfer.
 */
object ProgressLogger : (Float)->Unit {
    override fun invoke(progress: Float) {
        n.a.a.a("Diagnostics transfer progress: $progress")
    }
}
