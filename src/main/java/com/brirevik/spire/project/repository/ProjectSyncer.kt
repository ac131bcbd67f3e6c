/*
 * Synchronises one project between local storage and the remote device, in a direction chosen by
 * whether the project already exists remotely. If the project is absent remotely, local notes,
 * audio and metadata are pushed. If it is present, remote metadata is fetched and compared against
 * local audio files and notes to find what is missing. That comparison becomes a plan of steps,
 * and the steps run before the local metadata is saved. The progress channel is only passed
 * through to the audio transfers, and any failed step ends the sync with false.
 */
package com.brirevik.spire.project.repository

import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.getClipFileNames
import kotlinx.coroutines.channels.SendChannel
import timber.log.Timber
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProjectSyncer @Inject constructor(
    private val fileSystemUtils: FileSystemUtils,
    private val remoteProjectAudioRepository: RemoteProjectAudioRepository,
    private val remoteProjectMetadataStore: RemoteProjectMetadataStore,
    private val localProjectMetadataStore: LocalProjectMetadataStore,
    private val remoteProjectNotesStore: RemoteProjectNotesStore,
    private val localProjectNotesStore: LocalProjectNotesStore
) {
    /**
     * Holds the remote metadata plus the names of referenced files that are absent locally; a null
     * notes name means there are no notes or they are already present.
     */
    data class ProjectSyncData(
        val latestProjectMetadata: ProjectMetadata,
        val missingAudioFileNames: List<String>,
        val missingNotesFileName: String?
    )

    /**
     * Sealed with a single case, so the when in syncProjectFromSpireDeviceToHook needs no else
     * branch.
     */
    private sealed class SyncPlan {
        data class SyncProject(
            val projectMetadata: ProjectMetadata,
            val syncSteps: List<SyncStep>
        ) : SyncPlan()
    }

    /**
     * Steps run in list order; SyncAudio carries all missing clip names so they are fetched in one
     * getAudioFiles call.
     */
    private sealed class SyncStep {
        data class SyncAudio(val audioFileNames: List<String>) : SyncStep()
        data class SyncNotes(val notesFileName: String) : SyncStep()
    }

    /**
     * Keeps the clip names from the metadata whose file is not found in the audio directory; for
     * clips a.wav and b.wav with only a.wav on disk, the result is [b.wav].
     */
    private fun findMissingAudioFiles(metadata: ProjectMetadata): List<String> {
        val audioDirectory = fileSystemUtils.getAudioDirectory()
        return getClipFileNames(metadata).filter { fileName ->
            val exists = File(audioDirectory, fileName).exists()
            if (exists) {
                Timber.v("Audio file $fileName exists on disk.")
            } else {
                Timber.v("Audio file $fileName does not exist on disk.")
            }
            exists.not()
        }
    }

    /**
     * Audio is always added before notes, and an empty list or a null notes name adds no step.
     * With neither missing, the plan has no steps, and execution only clears the local project and
     * saves the metadata.
     */
    private fun buildSyncPlan(syncData: ProjectSyncData): SyncPlan {
        val metadata = syncData.latestProjectMetadata
        val missingNotesFileName = syncData.missingNotesFileName
        var syncSteps = mutableListOf<SyncStep>()

        if (syncData.missingAudioFileNames.isNotEmpty()) {
            syncSteps.add(SyncStep.SyncAudio(syncData.missingAudioFileNames))
        }

        if (missingNotesFileName != null) {
            syncSteps.add(SyncStep.SyncNotes(missingNotesFileName))
        }

        return SyncPlan.SyncProject(metadata, syncSteps)
    }

    suspend fun getProjectSyncDataForRemoteProject(remoteProjectName: String): ProjectSyncData? {
        val metadata = remoteProjectMetadataStore.getProjectMetadata(remoteProjectName)
        if (metadata != null) {
            val missingAudioFileNames = findMissingAudioFiles(metadata)
            // The notes name is kept only when the metadata lists notes and the local notes store
            // does not have that file.
            val missingNotesFileName = metadata.notes?.fileName
                ?.takeIf { fileName -> localProjectNotesStore.doProjectNotesExist(fileName).not() }
            return ProjectSyncData(
                metadata,
                missingAudioFileNames,
                missingNotesFileName
            )
        } else {
            Timber.w("Could not retrieve metadata for project $remoteProjectName.")
            return null
        }
    }

    suspend fun syncProject(projectName: String, progress: SendChannel<Float>) : Boolean {
        // doesProjectExist has three outcomes: null means the check failed and nothing is synced,
        // false pushes local data out, and true pulls remote data in.
        val remoteProjectExists = remoteProjectMetadataStore.doesProjectExist(projectName)
        if (remoteProjectExists == null) {
            Timber.w("Failed to check if $projectName exists remotely, not syncing")
            return false
        } else if (remoteProjectExists.not()) {
            Timber.d("Project does not exist remotely, syncing from Hook to Spire device")
            return syncProjectFromHookToSpireDevice(projectName, progress)
        } else {
            Timber.d("Project exists remotely, syncing from Spire device to Hook")
            // With a String argument this resolves to the extension function below, which gathers
            // sync data before calling the member overload.
            return syncProjectFromSpireDeviceToHook(projectName, progress)
        }
    }

    suspend internal fun syncProjectFromHookToSpireDevice(
        projectName: String,
        progress: SendChannel<Float>
    ) : Boolean {
        // Only a definite true aborts here; a null result from the existence check falls through
        // to the push.
        val remoteProjectExists = remoteProjectMetadataStore.doesProjectExist(projectName)
        when {
            remoteProjectExists == true -> {
                zerror("Project $projectName exists remotely, should not sync from Hook to Spire device")
                return false
            }
            else -> {
                Timber.d("Syncing project $projectName to Spire device")
            }
        }

        val localProjectMetadata = localProjectMetadataStore.getProjectMetadata(projectName)
        if (localProjectMetadata == null) {
            zerror("Cannot sync nonexistent local project to Spire device")
            return false
        }

        // Notes are uploaded first, and only when the metadata references them; a referenced but
        // absent local file fails the sync.
        when (localProjectMetadata.notes) {
            null -> {} // Nothing to do here.
            else -> {
                val notesFile = localProjectNotesStore.findNotesFile(localProjectMetadata.notes.fileName)
                if (notesFile == null) {
                    zerror("Cannot sync nonexistent local project notes to Spire device")
                    return false
                }
                val remoteNotesPutSuccessful = localProjectMetadata.notes.run {
                    remoteProjectNotesStore.putProjectNotes(notesFile)
                }
                if (remoteNotesPutSuccessful.not()) {
                    Timber.w("Failed to sync local project notes")
                    return false
                }
            }
        }

        // Audio for the clips in the local metadata is sent from the audio directory, with
        // progress reported on the channel.
        val putProjectAudioResult = remoteProjectAudioRepository.putProjectAudio(
            metadata = localProjectMetadata,
            file = fileSystemUtils.getAudioDirectory(),
            progress = progress
        )
        if (putProjectAudioResult.success.not()) {
            Timber.w("Failed to put project audio on Spire device for $projectName")
            return false
        }

        // Metadata is written last, so any earlier failure returns before this call writes remote
        // metadata.
        val putProjectsMetadataSuccessful = remoteProjectMetadataStore.putProjectMetadata(localProjectMetadata)
        if (putProjectsMetadataSuccessful.not()) {
            Timber.w("Failed to sync metadata for project $projectName to Spire device")
            return false
        }

        Timber.d("Successfully synced project $projectName to Spire device")
        return true
    }

    suspend internal fun syncProjectFromSpireDeviceToHook(
        syncData: ProjectSyncData,
        progress: SendChannel<Float>
    ) : Boolean {
        val syncPlan = buildSyncPlan(syncData)
        return when (syncPlan) {
            is SyncPlan.SyncProject -> executeSyncSteps(syncPlan, progress)
        }
    }

    // Clears the local project, fetches each step's files, then saves the metadata.
    private suspend fun executeSyncSteps(
        plan: SyncPlan.SyncProject,
        progress: SendChannel<Float>
    ) : Boolean {
        val metadata = plan.projectMetadata
        // Deletion happens before any download, so if a step fails and false is returned, the
        // local project stays removed and no metadata is saved.
        localProjectMetadataStore.deleteProject(metadata.id)
        for (step in plan.syncSteps) {
            when (step) {
                is SyncStep.SyncAudio -> {
                    val result = remoteProjectAudioRepository.getAudioFiles(
                        fileNames = step.audioFileNames,
                        file = fileSystemUtils.getAudioDirectory(),
                        progress = progress
                    )
                    if (result.success.not()) {
                        return false
                    }
                }
                is SyncStep.SyncNotes -> {
                    // A null result from fetching the notes ends the sync with false before the
                    // metadata is saved.
                    val notesFile = remoteProjectNotesStore.getProjectNotes(step.notesFileName)
                    if (notesFile == null) {
                        return false
                    }
                }
            }
        }

        return localProjectMetadataStore.saveProjectMetadata(metadata)
    }
}

/**
 * Returns false when remote metadata cannot be fetched; otherwise delegates to the member overload
 * that takes ProjectSyncData.
 */
suspend fun ProjectSyncer.syncProjectFromSpireDeviceToHook(remoteProjectId: String, progressChannel: SendChannel<Float>): Boolean {
    val syncData: ProjectSyncer.ProjectSyncData? = getProjectSyncDataForRemoteProject(remoteProjectId)
    return if (syncData != null) {
        syncProjectFromSpireDeviceToHook(syncData, progressChannel)
    } else {
        false
    }
}
