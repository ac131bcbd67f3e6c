/*
 * Contract shared by the local and remote stores that ProjectRepository chooses between, with
 * optional progress reporting through a channel.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.project.data.metadata.ProjectMetadata
import kotlinx.coroutines.channels.SendChannel
import java.io.File

interface ProjectStore {
    suspend fun putProject(sessionFile: File, metaData: ProjectMetadata, progressChannel: SendChannel<Float>?): PutProjectResult
    suspend fun createProjectFromAudioFile(file: File, progress: SendChannel<Float>?): String?
}
