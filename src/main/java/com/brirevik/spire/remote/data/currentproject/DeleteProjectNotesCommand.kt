package com.brirevik.spire.remote.data.currentproject

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.JsonClass

/**
 * Sends command to delete project notes in a currently open Spire projects.
 */
@JsonClass(generateAdapter = true)
@SpireCommandName("/currentProject/deleteProjectNotes")
class DeleteProjectNotesCommand : RemoteCommand<EmptyRemoteResponse>()
