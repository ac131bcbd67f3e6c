package com.brirevik.spire.remote.data.analytics

/**
 * An analytics event reported by the device on /analytics/events (read by
 * AnalyticsMessageJsonAdapter: "name" and "properties").
 */
data class AnalyticsMessage(
        val eventName: String,
        val eventProperties: Map<String, Any?>)
