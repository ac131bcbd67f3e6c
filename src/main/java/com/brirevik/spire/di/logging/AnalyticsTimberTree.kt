/*
 * Sends warning and error log calls to AnalyticsManager as "Log" events typed Warn, Error or
 * ZERROR. Each call is classified from the current thread's stack: the first frame from the app's
 * package, skipping this tree's own classes, counts as the caller.
 */
package com.brirevik.spire.di.logging

import android.content.Context
import android.util.Log

import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager

import timber.log.Timber

class AnalyticsTimberTree(
        private val analyticsManager: AnalyticsManager,
        private val context: Context
) : Timber.Tree() {

    /**
     * Returns null when no app frame exists, and log then tracks nothing. For example, Timber.w
     * called from an app method named load gives false, so the event is typed Warn.
     */
    private fun isCalledFromZerror(): Boolean? {
        return Thread.currentThread().stackTrace
                .firstOrNull { it.className.startsWith(context.packageName) &&
                        !it.className.contains(AnalyticsTimberTree::class.java.name)
                }?.let { it.methodName == "zerror" }
    }

    private fun trackLog(message: String, type: String) {
        val event = AnalyticsEvent("Log", listOf("Message" to message, "Type" to type))
        analyticsManager.trackEvent(event)
    }

    override fun log(priority: Int, tag: String?, message: String, throwable: Throwable?) {
        if (priority < Log.WARN) return
        when (isCalledFromZerror()) {
            null -> {}
            true -> {
                var text = message
                if (throwable != null) {
                    throwable.message?.let {
                        text = it
                    }
                }
                trackLog(text, "ZERROR")
            }
            false -> {
                val type = when {
                    priority == Log.WARN -> "Warn"
                    priority == Log.ERROR || priority == Log.ASSERT -> "Error"
                    else -> null
                }

                if (type != null) {
                    trackLog(message, type)
                }
            }
        }
    }
}
