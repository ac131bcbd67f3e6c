/*
 * Converts a project-list reply into a RemoteResponse. A deserializer supplied by the command is
 * tried first, and GetProjectListResponse JSON parsing through the shared Moshi provider is the
 * fallback.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.extensions.fromJsonSafely
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.RemoteResponse
import com.brirevik.spire.remote.data.project.GetProjectListResponse
import timber.log.Timber

class ProjectListDeserializer(
        private val command: RemoteCommand<GetProjectListResponse>
) : (String) -> RemoteResponse? {

    override fun invoke(response: String): RemoteResponse? {
        Timber.d("Deserializing response = $response")
        // The elvis operator means a null from the command's deserializer also falls through to
        // the Moshi adapter.
        return command.deserializer?.invoke(response)
                ?: MoshiProvider.moshi.adapter(GetProjectListResponse::class.java).fromJsonSafely(response)
    }

}
