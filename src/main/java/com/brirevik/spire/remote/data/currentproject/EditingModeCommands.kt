package com.brirevik.spire.remote.data.currentproject

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Puts the current project into selection mode. The reply lists which tracks are selected.
 */
@SpireCommandName(commandName = "/currentProject/enterSelectionMode")
class EnterSelectionModeCommand : RemoteCommand<StartSelectionModeCommandResponse>()

/**
 * The reply to EnterSelectionModeCommand: one flag per track, true when selected (same key as
 * SetTrackSelectionCommand).
 */
@JsonClass(generateAdapter = true)
data class StartSelectionModeCommandResponse(
        @Json(name = "track_selection") val trackSelections: List<Boolean>? = null) : RemoteResponse

/**
 * Puts the current project into paste mode (after a selection was copied).
 */
@SpireCommandName(commandName = "/currentProject/enterPasteMode")
class EnterPasteModeCommand : RemoteCommand<EmptyRemoteResponse>()

/**
 * Leaves selection or paste mode.
 */
@SpireCommandName(commandName = "/currentProject/exitEditingMode")
class ExitEditingModeCommand : RemoteCommand<EmptyRemoteResponse>()
