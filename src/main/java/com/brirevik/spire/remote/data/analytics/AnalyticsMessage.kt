package com.brirevik.spire.remote.data.analytics

import com.squareup.moshi.JsonClass

/**
 * An analytics event reported by the device on /analytics/events (read by
 * AnalyticsMessageJsonAdapter: "name" and "properties").
 */
@JsonClass(generateAdapter = true)
data class AnalyticsMessage(
        val eventName: String,
        val eventProperties: Map<String, Any?>)
