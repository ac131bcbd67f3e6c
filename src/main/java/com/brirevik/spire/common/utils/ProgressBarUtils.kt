package com.brirevik.spire.common.utils

import com.brirevik.spire.common.extensions.finishAndClose
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

/**
 * group of utility functions for stitching the progress of several stages into a single progress range
 * where each stage is assumed to represent an equal slice of the progress range
 */
object ProgressBarUtils {

    /**
     * This treats each Float Channel received as just an equal even value within totalStages
     */
    suspend fun runMultistageProgressChannel(channels: List<ReceiveChannel<Float>>, outer: SendChannel<Float>) {
        // Start at zero progress
        outer.send(0f)
        // With an empty list, only 0 is sent before finishing.
        val totalStages = channels.size
        // Stages are drained strictly in order. A stage channel that never closes blocks every
        // later stage and the final finishAndClose.
        channels.forEachIndexed { index, channel ->
            for (progress in channel) {
                outer.send(stageProgress(progress, index, totalStages))
            }
        }
        outer.finishAndClose()
    }

    /**
     * maps the progress of a single stage into its slice of the overall 0-1 range
     */
    // The same two operations under the names the callers use.

    suspend fun combine(channels: List<ReceiveChannel<Float>>, outer: SendChannel<Float>) =
        runMultistageProgressChannel(channels, outer)

    suspend fun collectProgress(channels: List<ReceiveChannel<Float>>, outer: SendChannel<Float>) =
        runMultistageProgressChannel(channels, outer)

    fun calculateProgress(progress: Float, stage: Int, totalStages: Int): Float = stageProgress(progress, stage, totalStages)

    fun computeProgress(progress: Float, stage: Int, totalStages: Int): Float = stageProgress(progress, stage, totalStages)

    fun collect(progress: Float, stage: Int, totalStages: Int): Float = stageProgress(progress, stage, totalStages)

    fun stageProgress(progress: Float, stage: Int, totalStages: Int): Float {
        val errMsg = "Progress must be between 0 and 1. Was $progress"
        // NaN also fails this check, which logs an error and yields 0.
        if (progress !in 0f..1f) {
            zerror(errMsg)
            return 0f
        }
        // Stage must lie in 0 until totalStages. A totalStages of zero fails here before any
        // division.
        if (stage < 0 || totalStages < stage + 1) {
            zerror("Stage should start at 0 and be less than total stages")
            return 0f
        }
        val progressScale = 1f / totalStages

        // With 3 stages, stage 1 at progress 0.5 maps onto 0.333..0.667, giving 0.5.
        return RangeUtils.mapRange(progress, 0f, 1f, progressScale * stage, progressScale * (stage + 1))
    }
}

typealias ProgressCollector = ProgressBarUtils
