/*
 * Pairs a track's paste-selection flag with its normalized paste range.
 */
package com.brirevik.spire.project.ui.edit

import android.util.Range

data class PasteModeUiData(
        val isTrackSelectedForPaste: Boolean,
        val normalizedPasteRange: Range<Float>
)
