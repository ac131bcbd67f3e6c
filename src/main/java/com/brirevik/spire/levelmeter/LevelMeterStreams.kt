/*
 * Read-only peak, RMS and clip values, implemented by LevelMeter.
 */
package com.brirevik.spire.levelmeter

import com.brirevik.spire.h.rx.ReadableValue

interface LevelMeterStreams {
    val peakStream: ReadableValue<Float>
    val rmsStream: ReadableValue<Float>
    val clipStream: ReadableValue<Boolean>
}
