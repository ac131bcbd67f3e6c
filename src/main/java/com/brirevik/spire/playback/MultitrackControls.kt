/*
 * Extends RecordingStateProvider with setters for zoom, channel mutes and the playhead position in
 * seconds.
 */
package com.brirevik.spire.playback

interface MultitrackControls : RecordingStateProvider {
    fun setZoom(zoom: Float)

    fun setChannelMutes(channelMutes: List<Boolean>?)

    fun setPlayheadSeconds(playheadSeconds: Float)
}
