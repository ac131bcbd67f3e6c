/*
 * Wraps a single file name as a project's notes value.
 */
package com.brirevik.spire.project.model

data class ProjectNotesModel(val fileName: String)
