package com.brirevik.spire.factory

import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.remote.data.ArmedTrack
import io.reactivex.functions.BiFunction

// Loudest meter reading, or a default reading when no track is given.
class MaxLevelMeterCombiner : BiFunction<List<LevelMeterData>, List<ArmedTrack>, LevelMeterData> {
    override fun apply(levelMeterData: List<LevelMeterData>, trackList: List<ArmedTrack>): LevelMeterData {
        // With no tracks the default is returned even when readings exist. An empty reading list
        // also yields the default.
        if (trackList.isEmpty()) {
            return LevelMeterData()
        } else {
            // On a tie, maxByOrNull keeps the first reading in list order.
            return levelMeterData.maxByOrNull { it.dbLevel } ?: LevelMeterData()
        }
    }
}
