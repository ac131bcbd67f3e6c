/*
 * Caches waveform data in memory by track id and empties the cache whenever the project id stream
 * emits an empty Optional. Entries are added or replaced only by the put methods, and each put
 * overwrites any earlier entry for that id.
 */
package com.brirevik.spire.project.model

import io.reactivex.Flowable
import java.util.Optional

/** Holds waveform data per track; cleared when no project id is present */
class WaveformCache(projectIdStream: Flowable<Optional<String>>) {

    private val waveforms = HashMap<String, WaveformHistoryPair>()

    init {
        projectIdStream.subscribe {
            if (!it.isPresent) {
                clear()
            }
        }
    }

    fun clear() {
        waveforms.clear()
    }

    fun getWaveform(trackID: String): WaveformHistoryPair? = waveforms[trackID]

    fun putWaveformData(trackId: String, waveformData: List<WaveformSample>) {
        waveforms[trackId] = WaveformHistoryPair(Optional.of(waveformData))
    }

    fun putWaveform(trackId: String, waveformHistoryPair: WaveformHistoryPair) {
        waveforms[trackId] = waveformHistoryPair
    }
}
