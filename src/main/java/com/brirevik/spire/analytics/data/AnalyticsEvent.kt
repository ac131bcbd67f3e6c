/*
 * Describes one analytics event: its name, optional event and super properties, and source.
 */
package com.brirevik.spire.analytics.data

data class AnalyticsEvent(
    val name: String,
    val eventProperties: List<Pair<String, Any?>>? = null,
    val superProperties: List<Pair<String, Any?>>? = null,
    val eventSource: EventSource? = EventSource.Android
)
