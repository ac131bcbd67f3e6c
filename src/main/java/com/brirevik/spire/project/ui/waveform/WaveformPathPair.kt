/*
 * Pairs a waveform path with its last sample point, used to extend it.
 */
package com.brirevik.spire.project.ui.waveform

import android.graphics.Path
import android.graphics.PointF

data class WaveformPathPair(var waveformPath: Path, var waveformEndPoint: PointF)
