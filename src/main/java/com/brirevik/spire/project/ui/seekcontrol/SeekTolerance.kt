package com.brirevik.spire.project.ui.seekcontrol

// Movements of at most this many pixels are ignored while holding
const val minDeltaWidthPx = 5

// Movements within this range update the held position instead of releasing the hold
const val maxDeadBandWidthPx = 10f
/**
 * From 5f to 10f inclusive. SeekControl checks the 5 px tolerance first.
 */
val tolerance: ClosedFloatingPointRange<Float> = minDeltaWidthPx.toFloat()..maxDeadBandWidthPx
