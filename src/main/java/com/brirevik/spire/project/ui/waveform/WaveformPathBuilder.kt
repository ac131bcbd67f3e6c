/*
 * Builds a waveform outline as an Android Path in unit coordinates, one x step per sample and y
 * from 0 to 1, then flips it so the baseline sits at y = 1. buildPath also returns the last sample
 * point, which appendDimmedRegion uses to extend a copy up to the playhead, and createScaleMatrix
 * stretches either path to the view.
 */
package com.brirevik.spire.project.ui.waveform

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PointF
import android.util.Size
import com.brirevik.spire.project.model.WaveformSample
import kotlin.math.abs

/**
 * Methods for building a path from waveform data
 */
internal object WaveformPathBuilder {
    /**
     * Returns the path construction details for the given waveform data.
     */
    fun buildPath(
            waveformData: List<WaveformSample>
    ): WaveformPathPair {
        val path = Path()

        path.moveTo(0f, 0f)

        val prevSamplePoint = PointF(0f, 0f)
        var sampleIndex = 0

        // When a sample rises from silence, a baseline point is added at the same x first, so
        // samples 0 then 0.5 give (0,0), (1,0), (1,0.5) and not a slope.
        waveformData.forEach { sample ->
            val x = sampleIndex.toFloat()
            val y = WaveformScale.normalizeLevel(sample.amplitude)
            if (prevSamplePoint.y == 0f && y != 0f) {
                path.lineTo(x, 0f)
            }
            path.lineTo(x, y)
            prevSamplePoint.set(x, y)
            sampleIndex++
        }

        // Closes back to the baseline under the last sample; flipMatrix maps y to 1 - y, so
        // amplitude 1 lands at the top.
        path.lineTo((waveformData.size - 1).toFloat(), 0f)
        path.close()
        path.transform(WaveformScale.flipMatrix)

        // The end point is still in unflipped coordinates.
        return WaveformPathPair(path, prevSamplePoint)
    }

    /**
     * Adds a rectangle from the end of the waveform to the playhead position onto a copy of the waveform path.
     */
    fun appendDimmedRegion(
            waveformPathPair: WaveformPathPair,
            playheadSeconds: Float,
            downsampleFactor: Int
    ): Path {
        val path = Path(waveformPathPair.waveformPath)
        val endPoint = waveformPathPair.waveformEndPoint
        // Turns seconds into sample-index units at 12 per second, so 10 s with factor 4 gives 30.
        val playheadPixels = playheadSeconds * 12 / downsampleFactor
        val constVerticalOffset = 1f

        val lastPointX = endPoint.x
        val lastPointY = endPoint.y
        if (playheadPixels < lastPointX) return path

        // This is the flipped y of the last sample, and the bottom of 1 is the flipped baseline.
        val dimTop = abs(constVerticalOffset - lastPointY)
        val dimRight = playheadPixels
        val dimLeft = lastPointX
        val dimBottom = constVerticalOffset

        path.moveTo(dimLeft, dimBottom)
        path.lineTo(dimLeft, dimTop)
        path.lineTo(dimRight, dimTop)
        path.lineTo(dimRight, dimBottom)
        path.close()

        return path
    }

    fun createScaleMatrix(
            viewSize: Size,
            duration: Float): Matrix {
        val height = viewSize.height

        if (height == 0) return Matrix()

        val width = viewSize.width
        // This is the pixel width of one sample index, so 1200 px over duration 10 gives factor 1
        // and a scale of 10.
        val widthScale = WaveformScale.widthForSamples(width, duration)
        val heightScale = height.toFloat()
        return createScaleMatrix(widthScale, heightScale)
    }

    private fun createScaleMatrix(x: Float, y: Float): Matrix {
        val scaleMatrix = Matrix()
        scaleMatrix.setScale(x, y)
        return scaleMatrix
    }
}
