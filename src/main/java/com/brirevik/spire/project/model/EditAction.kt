/*
 * Models two edit actions: selecting a timeline region, and pasting a copied region at a start
 * time.
 */
package com.brirevik.spire.project.model

import com.brirevik.spire.timeline.TimelineRegion

sealed class EditAction {
    data class Selection(
        val selectedRegion: TimelineRegion
    ) : EditAction()
    data class Paste(
        val copiedRegion: TimelineRegion,
        val pasteStartTime: Float
    ) : EditAction()
}
