/*
 * Closed set of event sources, whose name becomes the Source property value.
 */
package com.brirevik.spire.analytics.data

sealed class EventSource(val name: String) {
    object Hardware : EventSource("Hardware")
    object Android : EventSource("Android")
}
