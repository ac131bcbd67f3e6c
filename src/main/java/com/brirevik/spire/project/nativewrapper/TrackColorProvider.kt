package com.brirevik.spire.project.nativewrapper

import androidx.annotation.WorkerThread

/**
 * Provides track color information from the native module.
 */
interface TrackColorProvider {

    /**
     * Returns the [TrackColorBarModelRegion]s making up the track color bars
     * of the given project.
     */
    @WorkerThread
    fun getTrackColorBarModelRegionsForProject(projectId: String): Array<Array<TrackColorBarModelRegion>>

    /**
     * Returns the colorIndex for a track that is not recorded and
     * not loaded from disk.
     */
    fun getTrackColorIndexForUnrecordedTrack(trackColors: IntArray, trackIndex: Int): Int

    /**
     * When a user selects a track index, this function will return the first index of
     * the track range to arm for the given [ArmingState].
     */
    fun getFirstTrackIndexToArmOnTrackSelected(
        trackIndex: Int,
        armingState: ArmingState
    ): Int

}
