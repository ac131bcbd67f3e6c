/*
 * Parses the raw reply to a project-guid command into a RemoteResponse; RemoteProjectStore passes
 * it as the response parser when it creates a project from an audio file.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.project.commands.ProjectGuidResponse
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import timber.log.Timber

class AudioFileResponseParser(private val command: RemoteCommand<ProjectGuidResponse>) : (String) -> RemoteResponse? {
    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The command's own deserializer takes precedence, and Moshi parsing into
        // ProjectGuidResponse runs only when that deserializer is null or returns null.
        return command.deserializer?.invoke(response) ?: MoshiProvider.moshi.adapter(ProjectGuidResponse::class.java).fromJsonSafely(response)
    }
}
