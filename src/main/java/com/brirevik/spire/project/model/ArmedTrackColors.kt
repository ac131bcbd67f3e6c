package com.brirevik.spire.project.model

import com.brirevik.spire.playback.RecordingStateProvider
import io.reactivex.Flowable
import io.reactivex.processors.BehaviorProcessor

/**
 * A reactive way to find out track colors for what is currently armed
 * Note: This will also flag empty slots
 */
fun TrackColorProvider.getArmedTrackColors(audioEngineState: RecordingStateProvider): Flowable<List<Int>> {
    // switchMap drops the previous color streams whenever the armed set changes.
    return audioEngineState.armedTracks.flowable
            .switchMap { armedTracks ->

                val colorStreams = armedTracks.map { armedTrack -> getTrackColorStream(armedTrack.trackIndex) }

                // combineLatest over no sources never emits a list, so an empty armed set emits an
                // empty list directly.
                when (colorStreams.isEmpty()) {
                    true -> BehaviorProcessor.createDefault(listOf<Int>())
                    else -> Flowable.combineLatest(colorStreams) { colors: Array<Any> -> colors.filterIsInstance<Int>() }
                }
            }
}
