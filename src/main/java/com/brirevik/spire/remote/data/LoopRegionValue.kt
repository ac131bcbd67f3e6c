package com.brirevik.spire.remote.data

/**
 * The loop region of a state update: ValueNotPresent when the update did not mention it (the
 * current region stays), Null when the device cleared it (JSON null), or a region.
 */
sealed class LoopRegionValue {
    object ValueNotPresent : LoopRegionValue()
    object Null : LoopRegionValue()
    data class LoopRegion(val start: Float, val end: Float) : LoopRegionValue()
}
