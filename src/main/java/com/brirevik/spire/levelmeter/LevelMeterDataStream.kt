/*
 * Combines the peak, RMS and clip streams into LevelMeterData. Nothing is emitted until all three
 * streams have emitted, and then any change re-emits.
 */
package com.brirevik.spire.levelmeter

import com.brirevik.spire.audio.data.LevelMeterData
import io.reactivex.Flowable
import io.reactivex.functions.Function3

fun LevelMeterStreams.levelMeterDataStream(): Flowable<LevelMeterData> =
    Flowable.combineLatest(peakStream.stream, rmsStream.stream, clipStream.stream, Function3 { peak: Float, rms: Float, clip: Boolean ->
        LevelMeterData(peak, rms, clip)
    })
