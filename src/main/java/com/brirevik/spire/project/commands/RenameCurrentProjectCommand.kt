package com.brirevik.spire.project.commands

import com.brirevik.spire.remote.data.EmptyRemoteResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SpireCommandName
import com.squareup.moshi.Json

/**
 * Renames the project currently open on the device to [name]. The reply is empty.
 */
@SpireCommandName(commandName = "/currentProject/rename")
class RenameCurrentProjectCommand(
    @Json(name = "name") val name: String
) : RemoteCommand<EmptyRemoteResponse>()
