/*
 * Callbacks through which a track row reports selection, renaming, removal, record toggling and
 * solo changes.
 */
package com.brirevik.spire.project.ui.edit

interface TrackListDelegate {
    fun onTrackSelected(index: Int)
    fun onTrackNameChanged(name: String)
    fun onTrackRemoved(index: Int)
    fun onTrackRecordToggled(index: Int)
    fun onTrackSoloChanged(index: Int, soloed: Boolean)
}
