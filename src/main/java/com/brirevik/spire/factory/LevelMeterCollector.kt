/*
 * Turns an array of untyped values into a list that holds only the LevelMeterData elements, in
 * their original order.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.audio.data.LevelMeterData
import io.reactivex.functions.Function

internal object LevelMeterCollector : Function<Array<Any>, List<LevelMeterData>> {
    override fun apply(levelMeterDataStreams: Array<Any>): List<LevelMeterData> {
        val levelMeterData = mutableListOf<LevelMeterData>()
        // Elements that are not LevelMeterData, including nulls, are dropped, so the result can be
        // shorter than the input and is empty for an empty array.
        levelMeterDataStreams.forEach { data ->
            (data as? LevelMeterData)?.let(levelMeterData::add)
        }
        return levelMeterData
    }
}
