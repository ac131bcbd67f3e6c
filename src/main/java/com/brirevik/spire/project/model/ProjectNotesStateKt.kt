package com.brirevik.spire.project.model

/**
 * True only for NotesFocusState with the notes field focused; every other state gives false.
 */
val ProjectNotesState.isProjectNotesFieldFocused: Boolean
get() = this is ProjectNotesState.NotesFocusState && this.isNotesFieldFocused
