/*
 * Declares UI state: a highlight flag, notes state, and notes and panel visibility as
 * BehaviorValues. The selected track index is a nullable LiveData that changes only through
 * setSelectedTrackIndex.
 */
package com.brirevik.spire.project.model

import androidx.lifecycle.LiveData
import com.brirevik.spire.h.rx.BehaviorValue

interface TrackingViewModel {
  val isHighlighted: BehaviorValue<Boolean>
  val selectedTrackIndex: LiveData<Int?>

  fun setSelectedTrackIndex(index: Int)

  companion object Holder {
  }

  val notesFocusState: BehaviorValue<ProjectNotesState>
  val notesState: BehaviorValue<ArmingMode>
  val isNotesVisible: BehaviorValue<Boolean>
  val isPrimaryPanelVisible: BehaviorValue<Boolean>
  val isSecondaryPanelVisible: BehaviorValue<Boolean>
}
