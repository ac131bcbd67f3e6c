/*
 * Chooses the fill style of the record/stop button from a not-recording flag and an optional
 * count.
 */
package com.brirevik.spire.factory

import com.brirevik.spire.project.ui.edit.RecordStopButton
import io.reactivex.functions.BiFunction
import java.util.Optional

class RecordStopButtonMapper : BiFunction<Boolean, Optional<Number>, RecordStopButton.FillStyle> {
    override fun apply(notRecording: Boolean, count: Optional<Number>): RecordStopButton.FillStyle {
        // A present count takes priority over the flag, and toInt truncates it; for example, 2.7
        // shows as "2".
        if (count.isPresent) {
            return RecordStopButton.FillStyle.CountIn(count.get().toInt().toString())
        } else if (notRecording) {
            return RecordStopButton.FillStyle.RecordFill
        } else {
            return RecordStopButton.FillStyle.StopFill
        }
    }
}
