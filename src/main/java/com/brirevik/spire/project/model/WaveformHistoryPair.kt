/*
 * Holds current and cached waveform samples as optionals. currentWaveformList gives an empty list
 * when no current data is set.
 */
package com.brirevik.spire.project.model

import java.util.Optional

data class WaveformHistoryPair(
    var currentWaveformData: Optional<List<WaveformSample>> = Optional.empty(),
    var cachedWaveformData: Optional<List<WaveformSample>> = Optional.empty()
) {
  val currentWaveformList
    get() = currentWaveformData.orElse(listOf())
}
