/*
 * Shows a rename dialog for the current project and, once the user confirms, sends a rename
 * command through the remote client, reporting any problem in a second alert. showRenameDialog
 * builds the dialog with createRenameDialog. It passes the confirmed text first to the caller's
 * onComplete and then to renameProject, which trims and checks the name, serializes the command
 * and sends it. A rejected name or a failed command comes back as a RenameFeedback value, which
 * showRenameFeedback turns into a title-and-message alert. A successful rename only updates
 * analytics.
 */
package com.brirevik.spire.project.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.brirevik.spire.R
import com.brirevik.spire.analytics.data.AnalyticsEvent
import com.brirevik.spire.analytics.manager.AnalyticsManager
import com.brirevik.spire.common.extensions.afterTextChanged
import com.brirevik.spire.common.extensions.toJsonSafely
import com.brirevik.spire.factory.RemoteResponseParser
import com.brirevik.spire.json.Global
import com.brirevik.spire.project.commands.RenameCurrentProjectCommand
import com.brirevik.spire.remote.RemoteRequests
import com.brirevik.spire.remote.SpireRemoteTaskError
import com.brirevik.spire.remote.data.MoshiAnnotationCheck
import com.brirevik.spire.remote.data.SerializedCommand
import com.squareup.moshi.JsonAdapter
import timber.log.Timber
import kotlin.reflect.full.memberFunctions
import kotlin.reflect.full.memberProperties

/**
 * Utility class that provides a convenient way to show a 'Rename Project' dialog with the
 * [showRenameDialog] function.
 */
object ProjectRenameDialog {
    fun showRenameDialog(
        context: Context,
        currentProjectName: String,
        analyticsManager: AnalyticsManager,
        commandClient: RemoteRequests,
        onComplete: (String) -> Unit,
        onDismiss: (() -> Unit)? = null
    ): AlertDialog {
        // The caller's onComplete receives the untrimmed text before any check or request, so it
        // runs even for names that renameProject later rejects; feedback is produced only for
        // rejected names and failed commands.
        val onNewName: (String) -> Unit = { newProjectName ->
            onComplete(newProjectName)
            renameProject(newProjectName, analyticsManager, commandClient) { feedback ->
                showRenameFeedback(feedback, context)
            }
        }

        return createRenameDialog(currentProjectName, context, onNewName, onDismiss).also {
            it.show()
        }
    }

    private fun createRenameDialog(
        currentName: String,
        context: Context,
        onConfirm: (String) -> Unit,
        onCancel: (() -> Unit)?
    ): AlertDialog {

        val layout = View.inflate(context, R.layout.dialog_project_rename, null)
        // Pre-fills the current name and selects all of it, so the first keystroke replaces the
        // old name.
        val input = (layout.findViewById<View>(R.id.project_name_edit_text) as EditText).apply {
            setText(currentName)
            setSelection(0, currentName.length)
        }

        // Done passes the raw, untrimmed field text, while both the Cancel button and a cancel by
        // back press or outside touch call onCancel.
        val dialog = AlertDialog.Builder(context)
            .setCancelable(true)
            .setView(layout)
            .setPositiveButton(R.string.button_done) { _, _ -> onConfirm(input.text.toString()) }
            .setNegativeButton(R.string.button_cancel) { _, _ -> onCancel?.invoke() }
            .setOnCancelListener { onCancel?.invoke() }
            .create()
            .apply {
                // Asks for the soft keyboard to be shown when the dialog window takes focus, so
                // the user can type at once.
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }

        // Disable done button unless we have a non-empty name.
        dialog.apply {
            // The dialog is shown here so that its positive button exists and getButton can return
            // it; the ?. calls leave things unchanged if no button is returned.
            show()
            val doneButton = getButton(DialogInterface.BUTTON_POSITIVE)
            // The button starts disabled even though the field is pre-filled; with "Alpha" it
            // stays off until the text is edited, so confirming the unchanged name needs an edit
            // first.
            doneButton?.isEnabled = false
            input.afterTextChanged {
                // Only emptiness is checked here, so "   " enables Done; renameProject then trims
                // it to "" and reports InvalidNameFeedback.
                doneButton?.isEnabled = it.isNotEmpty()
            }
        }
        return dialog
    }

    private fun isValidName(name: String) = name.isNotEmpty()

    private fun renameProject(
        currentProjectName: String,
        analyticsManager: AnalyticsManager,
        commandClient: RemoteRequests,
        onComplete: (RenameFeedback) -> Unit
    ) {
        // For example, "  Alpha " becomes "Alpha", which is both sent in the command and recorded
        // in analytics.
        val projectNameFormatted = currentProjectName.trim()
        if (!isValidName(projectNameFormatted)) {
            // If the name is empty, we're done.  Otherwise, notify the recipient that there is
            // some issue with the new name.
            if (currentProjectName.isNotEmpty()) {
                onComplete(RenameFeedback.InvalidNameFeedback)
            }
            return
        }
        val command = RenameCurrentProjectCommand(projectNameFormatted)
        // The success flag is not read: the outcome depends only on whether an error is present,
        // and analytics are updated only on the error-free path.
        val callback = { success: Boolean, error: SpireRemoteTaskError? ->
            if (error != null) {
                Timber.e("CurrentProjectRename command failed: $error")
                onComplete(RenameFeedback.CommandFailedFeedback)
            } else {
                // This records the trimmed name, the same one the command carries.
                analyticsManager.setUserProperties(
                    mapOf("Project name" to projectNameFormatted)
                )
                analyticsManager.trackEvent(AnalyticsEvent("Project renamed"))
            }
        }

        with(commandClient) {
            val commandName = command.commandName
            val responseParser = RemoteResponseParser(command)

            // Commands are only serialized when they carry Moshi annotations.
            val moshi = RenameCurrentProjectCommand::class.memberProperties.any {
                MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations)
            } || RenameCurrentProjectCommand::class.memberFunctions.any {
                MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations)
            } || RenameCurrentProjectCommand::class.constructors.any {
                it.parameters.any {
                    MoshiAnnotationCheck.hasMoshiAnnotation(it.annotations)
                }
            }
            val argString = if (moshi) {
                val adapter: JsonAdapter<RenameCurrentProjectCommand> = Global.moshi.adapter(
                    RenameCurrentProjectCommand::class.java
                ).let {
                    // When the command reports isEnabled, the adapter writes null fields as
                    // explicit JSON nulls instead of leaving them out.
                    if (command.isEnabled) it.serializeNulls() else it
                }
                adapter.toJsonSafely(command).also {
                    Timber.d("Serialized ${RenameCurrentProjectCommand::class.simpleName}: $it")
                }
            } else {
                // Without Moshi annotations the request carries no body, only the command name.
                null
            }

            // The command name, the optional JSON body and a parser built from the same command
            // travel together in one SerializedCommand, which sendRequest on commandClient
            // dispatches with callback.
            val serializedCommand = SerializedCommand(
                messageName = commandName,
                messageBody = argString,
                deserializeResponse = responseParser
            )
            sendRequest(serializedCommand, callback)
        }
    }

    /**
     * Shows a one-button alert built from the feedback's title and message resources; the button
     * adds no action beyond closing the alert.
     */
    private fun showRenameFeedback(feedback: RenameFeedback, context: Context) {
        AlertDialog.Builder(context)
            .setCancelable(true)
            .setTitle(feedback.titleResId)
            .setMessage(feedback.messageResId)
            .setPositiveButton(R.string.button_got_it) { _, _ -> }
            .create().show()
    }

    /** Indicates information about the status of a project rename operation. */
    sealed class RenameFeedback(
        val titleResId: Int,
        val messageResId: Int
    ) {
        /** The specified name was invalid. (Presumably only whitespace[?])  */
        object InvalidNameFeedback : RenameFeedback(
            R.string.project_rename_invalid_name_title,
            R.string.project_rename_invalid_name_message
        )

        /** The project rename command failed. */
        object CommandFailedFeedback : RenameFeedback(
            R.string.project_rename_command_failed_title,
            R.string.project_rename_command_failed_message
        )
    }
}
