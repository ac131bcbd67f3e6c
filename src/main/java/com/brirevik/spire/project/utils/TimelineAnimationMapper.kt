/*
 * Turns playback and editing state into data the timeline UI draws. One part is a LiveData of
 * level-meter readings for an armed track. The other is paste-mode data placed on the visible
 * timeline region. getPasteModeAnimationData builds on getPasteModeUiData and adds the copy and
 * paste start positions. Every position goes through TimelineCoordinates.toPositionInRegion, so it
 * is a fraction of the visible region: 0 at its start and 1 at its end.
 */
package com.brirevik.spire.project.utils

import android.util.Range
import androidx.lifecycle.LiveData
import androidx.lifecycle.toLiveData
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.skipEmpty
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.ui.edit.PasteModeUiAnimationData
import com.brirevik.spire.project.ui.edit.PasteModeUiData
import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.h.rx.ReadableValue
import io.reactivex.Flowable
import java.util.Optional

object TimelineAnimationMapper {

    /**
     * Live data stream for the level meter data associated with a particular input channel.
     */
    fun getLevelMeterLiveData(
            inputChannel: Int,
            armedInputsByTrack: ReadableValue<List<ArmedTrack>>,
            levelMeterDataStreams: List<Flowable<LevelMeterData>>
    ): LiveData<LevelMeterData> = armedInputsByTrack.stream
            // given a list of level meter data, attempt to find level meter data for an input channel
            .map {
                // Searches the current value of armedInputsByTrack rather than the emitted list,
                // and takes the first track whose trackIndex equals the inputChannel argument.
                val associatedTrack = armedInputsByTrack.value.find { track -> track.trackIndex == inputChannel }

                when (associatedTrack) {
                    // With no matching armed track, this emission selects no meter stream.
                    null -> Optional.empty<Flowable<LevelMeterData>>()
                    else -> {
                        // The meter stream is indexed by the matched track's own inputChannel, not
                        // by the inputChannel argument.
                        levelMeterDataStreams.getOrNull(associatedTrack.inputChannel)
                                ?.let { levelMeter -> Optional.of(levelMeter) }
                                ?: run {
                                    // A missing stream is reported through zerror, then handled
                                    // like a missing track by yielding empty.
                                    zerror("Level meter not found for input channel ${associatedTrack.inputChannel}")
                                    Optional.empty<Flowable<LevelMeterData>>()
                                }
                    }
                }
            }
            .skipEmpty()
            .switchMap { it }
            .toLiveData()

    /**
     * Unwraps optional paste mode data to determine the relevant [PasteModeUiAnimationData],
     * if possible.
     */
    fun getPasteModeAnimationData(
            maybePasteMode: Optional<EditAction.Paste>,
            canPaste: Boolean,
            visibleTimelineRegion: VisibleTimelineRegion
    ): Optional<PasteModeUiAnimationData> {
        // Without an active paste there is nothing to animate.
        return when (val pasteMode = maybePasteMode.getOrNull()) {
            null -> Optional.empty()
            else -> {
                // The animation data exists only when getPasteModeUiData produces a range; its
                // result is reused as the first field.
                getPasteModeUiData(maybePasteMode, canPaste, visibleTimelineRegion)
                        .getOrNull()
                        ?.let {
                            // Example: with a visible region starting at 10 and lasting 20, a
                            // copied region starting at 15 maps to (15 - 10) / 20 = 0.25, and a
                            // paste start of 30 maps to 1.0.
                            val copyPosition = TimelineCoordinates.toPositionInRegion(pasteMode.copiedRegion.startTime, visibleTimelineRegion)
                            val pastePosition = TimelineCoordinates.toPositionInRegion(pasteMode.pasteStartTime, visibleTimelineRegion)
                            Optional.of(PasteModeUiAnimationData(it, copyPosition, pastePosition))
                        } ?: Optional.empty()
            }
        }
    }

    /**
     * Unwraps optional paste mode data to determine the relevant [PasteModeUiData],
     * if possible.
     */
    fun getPasteModeUiData(
            maybePasteMode: Optional<EditAction.Paste>,
            canPaste: Boolean,
            visibleTimelineRegion: VisibleTimelineRegion
    ): Optional<PasteModeUiData> {
        return when (val pasteMode = maybePasteMode.getOrNull()) {
            null -> Optional.empty()
            else -> {
                // The paste covers pasteStartTime up to pasteStartTime plus the copied duration.
                // Example: in a region starting at 10 and lasting 20, a paste at 14 of a 4-second
                // copy gives a range of 0.2 to 0.4.
                val pasteStart = TimelineCoordinates.toPositionInRegion(pasteMode.pasteStartTime, visibleTimelineRegion)
                val pasteEnd = TimelineCoordinates.toPositionInRegion((pasteMode.pasteStartTime + pasteMode.copiedRegion.duration), visibleTimelineRegion)

                // isTrackSelectedForPaste simply mirrors canPaste.
                Optional.of(
                        PasteModeUiData(
                                isTrackSelectedForPaste = canPaste,
                                normalizedPasteRange = Range(pasteStart, pasteEnd)
                        )
                )
            }
        }
    }
}
