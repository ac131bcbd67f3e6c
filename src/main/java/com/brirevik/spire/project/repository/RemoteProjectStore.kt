package com.brirevik.spire.project.repository

import com.brirevik.spire.project.commands.CreateProjectFromAudioFileCommand
import com.brirevik.spire.project.commands.ProjectGuidResponse
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.utils.ProjectTransactionUtils
import com.brirevik.spire.remote.AudioFileLoader
import com.brirevik.spire.remote.DataResponse
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.ResultCallback
import com.brirevik.spire.remote.SendFileResumer
import com.brirevik.spire.remote.SourceType
import com.brirevik.spire.remote.data.project.CreateAndLoadNewProjectCommand
import com.brirevik.spire.remote.data.project.DeleteProjectCommand
import kotlinx.coroutines.channels.SendChannel
import timber.log.Timber
import java.io.File
import kotlin.coroutines.suspendCoroutine

/**
 * Implements ProjectStore against the Spire-C. Audio, notes and metadata each go through their own
 * store. Commands go through commandClient and single files through fileTransferClient.
 */
class RemoteProjectStore(private val commandClient: RemoteRequests,
                         private val fileTransferClient: AudioFileLoader,
                         private val remoteProjectMetadataStore: RemoteProjectMetadataStore,
                         private val remoteProjectAudioRepository: RemoteProjectAudioRepository,
                         private val remoteProjectNotesStore: RemoteProjectNotesStore) : ProjectStore {

    /**
     * Transfers all of the necessary project files to the Spire-C server. Updates the metadata file on the server.
     *
     * @param projectDirectory The project directory.
     * @param metaData The project metadata object (which is serialized as project metadata file).
     * @param progressChannel The communication channel for reporting operation progress.
     */
    override suspend fun putProject(projectDirectory: File, metaData: ProjectMetadata, progressChannel: SendChannel<Float>?): PutProjectResult {
        // The whole upload runs inside one transaction on commandClient. If the transaction yields
        // null, the caller still gets a failed PutProjectResult.
        return ProjectTransactionUtils.projectTransaction(remoteRequests = commandClient) {
            // Attempt to send all audio files to the server.
            val audioTaskResult: RemoteProjectAudioResult = remoteProjectAudioRepository.putProjectAudio(metaData,
                                                                                                 projectDirectory,
                                                                                                 progressChannel)
            // Steps run in a fixed order: audio, then notes, then metadata. A failure at any step
            // skips the later ones, so metadata is sent only after the audio and any notes have
            // gone through.
            if (audioTaskResult.success) {
                val notes = metaData.notes
                // Notes are optional. A project without notes goes straight from audio to
                // metadata.
                if (notes != null) {
                    val notesFile = File(projectDirectory, notes.fileName)
                    val notesTransferResult = remoteProjectNotesStore.putProjectNotes(
                        file = notesFile)
                    if (notesTransferResult == false) {
                        Timber.w("Failed to transfer project notes file")
                        return@projectTransaction PutProjectResult(false)
                    }
                }

                val metaDataTransferResult = remoteProjectMetadataStore.putProjectMetadata(metaData)
                if (metaDataTransferResult) {
                    return@projectTransaction PutProjectResult(true)
                } else {
                    Timber.w("Failed to send metadata for project ${metaData.id}")
                }
            } else {
                Timber.w("Failed to transfer audio files for project ${metaData.id}")
                // Only an audio failure carries the remote error. Notes and metadata failures
                // return a bare false.
                return@projectTransaction PutProjectResult(false, audioTaskResult.remoteTaskError)
            }

            // Reached only when the metadata transfer failed.
            return@projectTransaction PutProjectResult(false)
        } ?: PutProjectResult(false)
    }

    /**
     * Sends a local audio file to the Spire-C and creates a project out of it.
     *
     * @param archiveFile The local file to send the Spire-C to create a project out of.
     * @param progress The communication channel for reporting operation progress.
     *
     * @return The ID of the new project, or null on failure.
     */
    override suspend fun createProjectFromAudioFile(archiveFile: File, progress: SendChannel<Float>?): String? {
        // Only the file name travels in the command. The file content is sent beforehand through
        // fileTransferClient.
        val command = CreateProjectFromAudioFileCommand(filename = archiveFile.name, // Do we need to send actual filename?
                                                        templateType = SourceType.IMPORTED)

        // Transfer the local file to the Spire-C
        val fileTransferError = fileTransferClient.checkFile(archiveFile, progress)
        // A non-null result from checkFile means the transfer failed. In that case the create
        // command is never sent.
        if (fileTransferError != null) {
            Timber.w("Failed to send local audio file")
            return null
        }

        // Suspends until the continuation handed to ResultCallback is resumed with the device's
        // response.
        val projectResult = suspendCoroutine<DataResponse<ProjectGuidResponse>> { continuation ->
            commandClient.sendRequestForResponse(command.serializedCommand(responseParser = AudioFileResponseParser(command)), ResultCallback(continuation.asRemoteResponseContinuation()))
        }

        val error = projectResult.error
        val result = projectResult.response
        // Both conditions must hold. An error, or a missing parsed response, gives null.
        if (error == null && result != null) {
            // Project guid was created and returned from the Spire-C
            return result.guid
        } else {
            Timber.w("Error creating and loading new project: ${error?.label}")
            return null
        }
    }

    /**
     * Creates and loads a new project on the Spire-C.
     *
     * @param listener callback after operation is completed
     */
    fun createAndLoadNewProject(listener: (wasSuccess: Boolean) -> Unit) {
        val command = CreateAndLoadNewProjectCommand()
        // Does not suspend. The outcome arrives later through CreateResultCallback, which passes
        // only the success flag to listener.
        commandClient.sendRequest(command.serializedCommand(responseParser = ResponseDeserializer(command)), CreateResultCallback(listener))
    }

    /**
     * Creates a new project on the Spire-C from a template, using a copy of the metadata of an existing project.
     *
     * @param templateProjectId The project used as a template.
     * @param name The ID of the project whose metadata is copied.
     * @param postFix A string suffix appended to the copied project name.
     *
     * @return The ID of the new project.
     */
    suspend fun createProjectFromTemplate(templateProjectId: String, name: String?, postFix: String?): String? {
        // The metadata is looked up by name, the ID of the project being copied. templateProjectId
        // is used only in the command.
        val existingProjectMetadata = remoteProjectMetadataStore.getProjectMetadata(projectId = name ?: templateProjectId)
        if (existingProjectMetadata == null) {
            Timber.e("Unable to get the metadata for the project '#templateProjectId'")
            return null
        }

        val copyOfExistingMetaData = existingProjectMetadata
        if (postFix != null) {
            // Appends after a space, e.g. "Song" with postFix "2" becomes "Song 2". The change is
            // made on the object returned by getProjectMetadata itself.
            copyOfExistingMetaData.name += " $postFix"
        }
        // Unlike the audio-file overload, this command carries a template ID and metadata, with no
        // template type.
        val command = CreateProjectFromAudioFileCommand(templateId = templateProjectId,
                                                        metadata = copyOfExistingMetaData,
                                                        templateType = null)

        // Wait for Spire-C to respond and grab "guid" as result
        val projectResult = suspendCoroutine<DataResponse<ProjectGuidResponse>> { continuation ->
            commandClient.sendRequestForResponse(command.serializedCommand(responseParser = TemplateResponseParser(command)), ResultCallback(continuation.asRemoteResponseContinuation()))
        }
        val error = projectResult.error
        val result = projectResult.response
        if (result != null && error == null) {
            return result.guid
        } else {
            Timber.w("Command '${command.commandName}' failed: $error")
            return null
        }
    }

    /**
     * Deletes a project on the Spire-C.
     *
     * @param projectId The ID of the project.
     */
    internal suspend fun deleteProject(projectId: String): Boolean {
        val command = DeleteProjectCommand(projectId = projectId)
        // Suspends until SendFileResumer resumes with an ErrorCompletion holding a success flag
        // and an optional error.
        val errorCompletion = suspendCoroutine<ErrorCompletion> { continuation ->
            commandClient.sendRequest(command.serializedCommand(responseParser = ResponseDeserializer2(command)), SendFileResumer(continuation))
        }

        val success = errorCompletion.success
        val error = errorCompletion.error
        if (error == null && success) {
            return true
        } else {
            Timber.w("Error deleting project $projectId: $error")
            // Returns the success flag as reported, so true paired with an error still counts as
            // deleted.
            return success
        }
    }

    /**
     * Makes sure projectId is absent on the Spire-C. Returns true if it never existed or was
     * deleted. Returns false if the existence check or the delete fails.
     */
    suspend fun deleteProjectIfNecessary(projectId: String): Boolean {
        // First, we need to check if the project exists.
        // If a projectId for the project we're trying to delete does not exist, we'll return true since that means it
        // doesn't exist (which is the goal!).
        val projectExistsResult = remoteProjectMetadataStore.doesProjectExist(projectId = projectId)
        val projectExists = projectExistsResult
        // null means existence could not be determined. That returns false without trying to
        // delete.
        if (projectExists == null) {
            Timber.w("Failed to check if project $projectId exists")
            return false
        } else if (!projectExists) {
            return true
        }

        return deleteProject(projectId)
    }
}
