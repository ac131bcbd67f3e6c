/*
 * Finds and saves a project's notes file through a local store and a remote store, as a single
 * injected instance. Reading prefers the local file and asks the remote store only when no local
 * file exists and the connection is up. Saving always writes the local file first, then copies
 * that file to the remote store when connected.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.remote.ConnectionStatus
import timber.log.Timber
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProjectNotesRepository @Inject constructor(
    private val localProjectNotesStore: LocalProjectNotesStore,
    private val remoteProjectNotesStore: RemoteProjectNotesStore,
    private val spireRemoteConnectionState: ConnectionStatus
) {
    /**
     * An existing local file is returned even when connected. With no local file and no
     * connection, the result is null.
     */
    suspend fun getProjectNotesFile(projectId: String): File? {
        val localNotesFile: File? = localProjectNotesStore.findNotesFile(projectId)
        return when (localNotesFile == null && spireRemoteConnectionState.isConnected()) {
            true -> remoteProjectNotesStore.getProjectNotes(projectId)
            false -> localNotesFile
        }
    }

    /**
     * Saves notes locally, and (if remote is connected) remotely.
     * Returns local file name if every save succeeded, null otherwise.
     */
    suspend fun putProjectNotes(projectId: String): String? {
        // A failed local save ends the call before any remote save is tried.
        val localNotesFile: File = localProjectNotesStore.putProjectNotes(projectId) ?: run {
            Timber.w("Failed to save project notes locally")
            return null
        }

        return when (spireRemoteConnectionState.isConnected()) {
            // When the remote save fails, the local file stays written even though null is
            // returned, so null does not mean nothing was saved.
            true -> when (remoteProjectNotesStore.putProjectNotes(localNotesFile)) {
                true -> localNotesFile.name
                false -> {
                    Timber.w("Failed to save project notes remotely")
                    null
                }
            }
            false -> localNotesFile.name
        }
    }
}
