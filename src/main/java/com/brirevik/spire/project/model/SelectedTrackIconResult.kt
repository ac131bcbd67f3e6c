/*
 * Track icon pick result; changed uses reference inequality, so an equal but distinct icon
 * instance counts as changed.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.project.ui.trackicons.TrackIcon

data class SelectedTrackIconResult(
    val initialSelectionInfo: ChannelLabel,
    val trackIconWrapper: TrackIcon,
    val accepted: Boolean) {
    val changed = initialSelectionInfo.icon !== trackIconWrapper
}
