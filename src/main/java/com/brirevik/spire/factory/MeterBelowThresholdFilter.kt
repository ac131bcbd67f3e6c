/*
 * Maps an optional timeline region to true only when a region is present and its duration is under
 * the limit below. An empty optional gives false.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.timeline.TimelineRegion
import io.reactivex.functions.Function
import java.util.Optional

/**
 * This is an exclusive bound, so a duration of exactly 0.1 gives false.
 */
private const val MIN_VISIBLE_DURATION = 0.1f

internal object MeterBelowThresholdFilter : Function<Optional<TimelineRegion>, Boolean> {
    override fun apply(it: Optional<TimelineRegion>): Boolean {
        return it.isPresent && it.get().duration < MIN_VISIBLE_DURATION
    }
}
