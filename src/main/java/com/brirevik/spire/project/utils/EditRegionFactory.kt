/*
 * Decides which parts of a timeline of the given duration are editable for the current edit
 * action, returning them as a list of TimelineRegion values from 0 to duration.
 */
package com.brirevik.spire.project.utils

import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.project.model.EditAction
import com.brirevik.spire.timeline.TimelineRegion
import java.util.Optional

object EditRegionFactory {

    fun createRegions(
        duration: Float,
        isPaste: Boolean,
        uiEditingMode: Optional<EditAction>,
        isShiftTool: Boolean
    ): List<TimelineRegion> {
        val fullRegion = listOf(TimelineRegion(0.0f, duration))

        // This list is used only when there is no edit action: the whole timeline while pasting,
        // otherwise nothing.
        val canEditInRegion = if (isPaste) {
            fullRegion
        } else {
            emptyList()
        }

        return when (val currentEdit = uiEditingMode.getOrNull()) {
            null -> {
                canEditInRegion
            }
            is EditAction.Selection -> {
                if (!isShiftTool) {
                    fullRegion
                } else {
                    // With the shift tool the selection itself is excluded. For example, a
                    // selection of 2..5 in a 10 s timeline gives 0..2 and 5..10.
                    val region = currentEdit.selectedRegion
                    listOf(
                        TimelineRegion(0.0f, region.startTime),
                        TimelineRegion(region.endTime, duration)
                    )
                }
            }
            is EditAction.Paste -> {
                fullRegion
            }
        }
    }
}
