/*
 * A closed set of notes states: two singletons, a state carrying an index, and a state carrying
 * focus and keyboard flags.
 */
package com.brirevik.spire.project.model

sealed class ProjectNotesState {
  object Idle : ProjectNotesState()
  object Dismissed : ProjectNotesState()
  class Indexed(val index: Int) : ProjectNotesState()
  data class NotesFocusState(val isNotesFieldFocused: Boolean, val isKeyboardVisible: Boolean) : ProjectNotesState()
}
