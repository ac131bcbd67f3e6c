/*
 * Immutable clip record: file, its frame length, start and end frames in the file, and start frame
 * on the timeline.
 */
package com.brirevik.spire.project.model

data class ClipModel(
    val id: String,
    val fileName: String,
    val fileDurationFrames: Int,
    val startFrameInFile: Int,
    val startFrameInTimeline: Int,
    val endFrameInFile: Int)
