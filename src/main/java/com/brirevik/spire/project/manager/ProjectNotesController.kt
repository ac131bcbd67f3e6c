/*
 * Saves, deletes and reads the notes text of the current project. A caller first stages the edited
 * text with setUnsavedNotes. saveCurrentProjectNotes then tracks an analytics event and takes one
 * of two paths, both of which need an active remote connection: non-blank text is written through
 * the repository and a save command carrying its file name is sent, while blank text sends a
 * delete command. Commands are serialized with Moshi only when their class carries Moshi
 * annotations, and each reply is awaited by suspending until the request's completion callback
 * resumes the coroutine.
 */
package com.brirevik.spire.project.manager

import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.extensions.asPropertyInterface
import com.brirevik.spire.common.extensions.getOrNull
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.h.rx.BehaviorValue
import com.brirevik.spire.h.rx.ReadableValue
import com.brirevik.spire.network.util.computeNumberOfWords
import com.brirevik.spire.project.data.metadata.ProjectNotesMetadata
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.repository.ProjectNotesRepository
import com.brirevik.spire.remote.ConnectionStatus
import com.brirevik.spire.remote.ErrorCompletion
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SendFileResumer
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.RemoteCommand
import com.brirevik.spire.remote.data.SerializedCommand
import com.brirevik.spire.remote.data.currentproject.DeleteProjectNotesCommand
import com.brirevik.spire.remote.data.currentproject.SaveProjectNotesCommand
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.KClass
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProjectNotesController @Inject constructor(private val notesRepository: ProjectNotesRepository,
                             private val projectModelProvider: CurrentProjectProvider,
                             private val spireRemoteConnectionModel: ConnectionStatus,
                             private val commandClient: RemoteRequests,
                             private val analyticsManager: AnalyticsManager
) {

    /**
     * Text staged by setUnsavedNotes and read by saveCurrentProjectNotes; nothing here clears it
     * after a save, so a second save sends the same text again.
     */
    private var unsavedNotes: String? = null

    /**
     * Backing value for state; it starts as SuccessState and is changed only around a save.
     */
    private val mutableState = BehaviorValue<ResultState>(ResultState.SuccessState)

    val state: ReadableValue<ResultState> = mutableState.also { it.asPropertyInterface() }

    fun setUnsavedNotes(newNotes: String?) {
        unsavedNotes = newNotes
    }

    /**
     * Returns false when nothing was staged, and otherwise the result of the save or delete path.
     * Blank text such as "" or "   " counts as a request to delete the notes rather than to save
     * an empty file.
     */
    suspend fun saveCurrentProjectNotes(): Boolean {
        val notesToSave = unsavedNotes
        if (notesToSave == null) {
            zerror("Unsaved project notes unexpectedly null on save")
            return false
        }

        // The finally block makes the state reset run on every exit, including a thrown exception
        // or cancellation while the request is suspended.
        try {

            // Switch the state while the save is running
            mutableState.setValue(ResultState.FailureState)

            // Tracked before the remote call, so the event is recorded even when the save or
            // delete then fails.
            trackNotesUpdated(notesToSave)
            return if (!notesToSave.isBlank()) {
                saveNotesWithCurrentProject(notesToSave)
            } else {
                deleteCurrentProjectNotes()
            }

        } finally {

            // Reset the state once the save is done
            mutableState.reset()
        }
    }

    /**
     * Resolves the notes in three steps: the current project, then its notes metadata, then the
     * file named by that metadata. A missing project or file is reported through zerror, while
     * missing metadata is the normal no-notes case and returns null quietly.
     */
    suspend fun getSavedNotesForCurrentProject(): String? {

        val currentProject = projectModelProvider.currentProject.value.getOrNull()
        if (currentProject == null) {
            zerror("Current project unexpectedly null")
            return null
        }

        val notesMetadata = currentProject.notes.value.getOrNull()
        if (notesMetadata == null) {
            Timber.d("No notes saved for current project")
            return null
        }


        // fetch notes file
        val notesFile = notesRepository.getProjectNotesFile(notesMetadata.fileName)
        if (notesFile == null) {
            zerror("Notes file not found for current project")
            return null
        }
        // Reading the file blocks, so it runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            notesFile.readText()
        }
    }

    private fun trackNotesUpdated(notes: String) {
        // The count feeds both fields; for example, a count of 12 sends 12 and true, and a count
        // of 0 sends 0 and false.
        val wordCount = notes.computeNumberOfWords()
        val eventData = listOf(
                        "Estimated total word count" to wordCount,
                        "Includes notes" to (wordCount > 0)
                )
        analyticsManager.trackEvent(AnalyticsEvent("Notes view updated", eventData))
    }

    /**
     * Deletion sends only a command with no notes content; no local file is touched here.
     */
    private suspend fun deleteCurrentProjectNotes(): Boolean {
        if (!spireRemoteConnectionModel.isConnected()) {
            zerror("Can't delete current project notes in local mode.")
            return false
        }

        val command = DeleteProjectNotesCommand()
        val commandJson = serializeCommand(command, DeleteProjectNotesCommand::class)

        // The continuation is handed to SendFileResumer, and the coroutine stays suspended until
        // that object resumes it with the request's ErrorCompletion.
        val result = suspendCoroutine<ErrorCompletion> { resuming ->
            val serializedCommand = SerializedCommand(
                    command.commandName, commandJson,
                    RemoteResponseDeserializerFallback(
                            command
                    )
            )
            commandClient.sendRequest(serializedCommand, SendFileResumer(resuming))
        }

        val resultError = result.errorValue
        // Success needs both the success flag and an absent error value; either condition alone is
        // treated as failure.
        return if (result.success && resultError == null) {
            Timber.d("Deleted notes successfully")
            true
        } else {
            Timber.e("Failed to delete project notes. Error: $resultError")
            false
        }
    }

    private suspend fun saveNotesWithCurrentProject(notes: String): Boolean {
        // The connection is checked before the file is written, so in local mode no notes file is
        // created.
        if (!spireRemoteConnectionModel.isConnected()) {
            zerror("Can't save notes with current project in local mode.")
            return false
        }

        // The notes are written locally first and only the returned file name travels in the
        // command, so a null name stops before anything is sent.
        val fileName = notesRepository.putProjectNotes(notes)
        if (fileName == null) {
            Timber.e("Failed to save project notes data")
            return false
        }

        val notesMetadata = ProjectNotesMetadata(fileName)

        // Send metadata over the remote connection
        val command = SaveProjectNotesCommand(notesMetadata)
        val commandJson = serializeCommand(command, SaveProjectNotesCommand::class)

        // Same suspend-and-resume pattern as the delete path, but with a different response
        // deserializer.
        val result = suspendCoroutine<ErrorCompletion> { resuming ->
            val serializedCommand = SerializedCommand(
                    command.commandName, commandJson,
                    RemoteResponseDeserializerAlt(
                            command
                    )
            )
            commandClient.sendRequest(serializedCommand, SendFileResumer(resuming))
        }

        val resultError = result.errorValue
        return if (result.success && resultError == null) {
            Timber.d("Saved notes successfully")
            true
        } else {
            Timber.e("Failed to save project notes. Error: $resultError.")
            false
        }
    }

    /**
     * Returns null when the class has no Moshi annotations, and otherwise the JSON that
     * toJsonSafely produces for the command.
     */
    private fun serializeCommand(command: RemoteCommand<*>, kClass: KClass<out Any>): String? {

        if (!kClass.hasMoshiAnnotations()) {
            // Without Moshi annotations the command is sent without a payload
            return null
        }

        var jsonAdapter = MoshiProvider.moshi.adapter<Any>(kClass.java)

        // When isEnabled is true the adapter is wrapped with nullSafe, which lets it accept a null
        // value and write JSON null instead of failing.
        if (command.isEnabled) {
            jsonAdapter = jsonAdapter.nullSafe()
        }

        val serializedCommand = jsonAdapter.toJsonSafely(command)
        Timber.d("Serialized ${kClass.simpleName}: $serializedCommand")

        return serializedCommand
    }

    /**
     * Checks the properties, functions and constructor parameters of this class
     * for Moshi annotations.
     */
    private fun KClass<out Any>.hasMoshiAnnotations(): Boolean {
        // True as soon as any member property, member function or constructor parameter carries an
        // annotation that MoshiAnnotationCheck recognizes; each any call stops at its first match.
        return this.memberProperties.any { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) }
                || this.memberFunctions.any { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) }
                || this.constructors.any { ctor ->
            ctor.parameters.any { MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations) }
        }
    }
}
