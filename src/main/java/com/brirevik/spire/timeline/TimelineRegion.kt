package com.brirevik.spire.timeline

/**
 * A generic timeline region with a start and end time. This class is not serializable.
 */
data class TimelineRegion(val startTime: Float, val endTime: Float) {
    /**
     * Fixed at construction and negative when endTime precedes startTime. Because it is declared
     * in the body, equals, hashCode and copy ignore it.
     */
    val duration = endTime - startTime
}
