/*
 * Creates level meters tied to the display frame rate and the per-frame loop that decays them, and
 * derives boolean values from the editing selection mode. Meters are created first; the loop
 * returned by createLevelMeterHandle then decays exactly the meters in the list it was given.
 */
package com.brirevik.spire.control

import android.content.Context
import com.brirevik.spire.common.extensions.and
import com.brirevik.spire.common.extensions.toProperty
import com.brirevik.spire.common.utils.FrameRenderLoop
import com.brirevik.spire.h.rx.ObservableValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.editing.SelectionMode
import com.brirevik.spire.levelmeter.LevelMeter
import java.util.Optional

object LevelMeterFactory {
    fun createLevelMeters(context: Context, numLevelMeters: Int): MutableList<LevelMeter> {
        val frameRate = FrameRenderLoop.frameRate(context)
        val levelMeters: MutableList<LevelMeter> = ArrayList(numLevelMeters)
        for (i in 0 until numLevelMeters) {
            // Each meter takes the frame rate as its rate, so its decay constants are per frame.
            levelMeters.add(LevelMeter(frameRate))
        }
        return levelMeters
    }

    fun createLevelMeterHandle(levelMeters: List<LevelMeter>): FrameRenderLoop {
        // The frame time argument is ignored. Each frame multiplies every meter's peak and RMS
        // levels by that meter's decay constants.
        return FrameRenderLoop { _: Long ->
            for (levelMeter in levelMeters) {
                levelMeter.decay()
            }
        }
    }

    fun editingModeActive(editingMode: ReadableValue<SelectionMode>): ReadableValue<Boolean> {
        // The starting value comes from the current mode. distinctUntilChanged means a switch
        // between two modes that are not NONE emits nothing.
        val isEditingMode = editingMode.value != SelectionMode.NONE
        val isEditingModeStream = editingMode.stream
            .map { it != SelectionMode.NONE }
            .distinctUntilChanged()
        return ObservableValue(isEditingMode, isEditingModeStream)
    }

    fun selectedTracksInEditing(
        isInEditingMode: ReadableValue<Boolean>,
        selectedTracksInEditingMode: ReadableValue<Optional<List<Boolean>>>
    ): ReadableValue<Boolean> {
        val isInEditingMode = isInEditingMode.stream
        // An empty Optional counts as no selected tracks.
        val selectedTracks = selectedTracksInEditingMode.stream.map { tracks -> tracks.isPresent }
        // Only the two streams are combined, not the inputs' current values. false is passed as
        // the starting value.
        return isInEditingMode.and(selectedTracks).toProperty(false)
    }
}
