/*
 * Drives the share flow's UI on a FragmentActivity held through a weak reference: a progress
 * bottom sheet, error dialogs, and delivery of a render result as a file share or a link share.
 * Call setDelegate first, because every UI path reads the activity from it and, when it is
 * missing, only reports through zerror. A file result becomes a FileProvider content URI, which is
 * checked for a receiving app and filtered by size on older Android. The user must confirm files
 * above 25 MB before the chooser opens. A link result is copied to the clipboard and then offered
 * in a plain-text chooser.
 */
package com.brirevik.spire.sharing.presenter

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.writeToPrimaryClip
import com.brirevik.spire.common.utils.AlertDialogs
import com.brirevik.spire.common.utils.FileSizeFormatter
import com.brirevik.spire.common.utils.zerror
import com.brirevik.spire.q.importing.ShareIntentBuilder
import com.brirevik.spire.export.internal.ShareStep
import com.brirevik.spire.sharing.state.ShareError
import com.brirevik.spire.sharing.state.ShareTarget
import com.brirevik.spire.sharing.ui.ShareProgressBottomSheetFragment
import com.brirevik.spire.sharing.ui.SocialMediaImageSelectActivity

import timber.log.Timber

import java.io.File
import java.lang.ref.WeakReference

class SharePresenter {

    /**
     * Weak so the presenter does not keep a finished activity alive; it stays null until
     * setDelegate runs, and each use checks it.
     */
    private var delegate: WeakReference<FragmentActivity>? = null
    /**
     * Non-null while a sheet is shown or pending, which lets showProgressSheet avoid stacking a
     * second sheet.
     */
    private var progressFragment: ShareProgressBottomSheetFragment? = null

    fun startProgress() {
        showProgressSheet()
    }

    fun hideProgress() {
        dismissProgressSheet()
    }

    fun dismissProgressSheet() {
        // An added sheet is dismissed. A sheet whose show transaction has not run yet is removed
        // through a transaction queued after it. Either way the reference is cleared.
        val fragment = progressFragment ?: return
        Timber.d("Dismissing share progress fragment")
        if (fragment.isAdded) {
            fragment.dismiss()
        } else {
            delegate?.get()?.supportFragmentManager?.beginTransaction()
                ?.remove(fragment)?.commitAllowingStateLoss()
        }
        progressFragment = null
    }

    /**
     * Only the two space errors get their own message; any other ShareError falls back to the
     * generic message. The sheet is dismissed before the dialog is shown, and postDismiss is
     * handed to the dialog as its click handler.
     */
    fun handleError(error: ShareError, postDismiss: ((DialogInterface) -> Unit)? = null) {
        @StringRes val messageId = when(error) {
            ShareError.NotEnoughDeviceSpace ->
                R.string.share_error_insufficient_space_on_device
            ShareError.NotEnoughStudioSpace ->
                R.string.share_error_insufficient_space_on_spire
            else ->
                R.string.share_error_message
        }
        dismissProgressSheet()
        showError(messageId, postDismiss)
    }

    /**
     * NoSelection opens the image picker, whose result comes back to the activity under request
     * code 600.
     */
    fun handlePreShareAction(preShareAction: ShareStep.SelectionOption) {
        when (preShareAction) {
            ShareStep.SelectionOption.NoSelection ->
                launchImagePicker()
        }
    }

    /**
     * A null result means the render reported success without producing a target, so it is logged
     * through zerror and shown as the generic error. ProjectWithCombinedTracks also ends in the
     * generic error.
     */
    fun handleRenderResult(result: ShareTarget?, projectName: String) {
        dismissProgressSheet()
        when (result) {
            null -> {
                zerror("Should have result data if render was successful")
                showError(R.string.share_error_message)
            }
            is ShareTarget.Path -> shareFile(result, projectName)
            is ShareTarget.Uri -> shareUrl(result, projectName)
            is ShareTarget.ProjectWithCombinedTracks -> showError(R.string.share_error_message)
        }
    }

    private fun shareFile(result: ShareTarget.Path, projectName: String) {
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to handle presentation logic when sharing is complete"
        )
        val shareFile = File(result.sharePath)
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths; mapping that to null sends it down the same error path as any other
        // missing URI.
        val uri = try {
            FileProvider.getUriForFile(delegate, delegate.getString(R.string.file_provider), shareFile)
        } catch (exception: IllegalArgumentException) {
            Timber.d("Bad File URI: $shareFile")
            null
        }
        if (uri == null) {
            Timber.d("Couldn't get file provider URI for ${result.sharePath}")
            showError(R.string.share_error_message)
        } else {
            // The size in megabytes drives both the app filter used on older Android and the 25 MB
            // confirmation.
            val displaySize = FileSizeFormatter.toMegabytesCeil(shareFile.length())
            sendFileUri(uri, displaySize, projectName)
        }
    }

    private fun shareUrl(result: ShareTarget.Uri, projectName: String) {
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to show the share activity"
        )
        // The link is copied before any resolvability check, so the user still has it on the
        // clipboard when no app can take the text intent.
        val clipboard = delegate.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        writeToPrimaryClip(clipboard, projectName, result.shareUri.toString())
        Toast.makeText(
            delegate,
            delegate.getString(R.string.share_url_copied_to_clipboard, projectName),
            Toast.LENGTH_LONG
        ).show()
        val shareChooserTitle = delegate.resources.getString(
            R.string.share_app_picker_view_title,
            projectName
        )
        val intentBuilder = ShareCompat.IntentBuilder.from(delegate)
        intentBuilder.setChooserTitle(shareChooserTitle)
        intentBuilder.setType("text/plain")
        intentBuilder.setSubject(delegate.getString(R.string.share_url_message_subject, projectName))
        intentBuilder.setText(delegate.getString(R.string.share_url_message_body, result.shareUri))
        val intent = intentBuilder.intent
        // isIntentResolvable has already shown the no-apps error when this returns early.
        if (!isIntentResolvable(intent)) {
            return
        }
        delegate.startActivityForResult(Intent.createChooser(intent, shareChooserTitle), 100)
    }

    private fun sendFileUri(shareFileUri: Uri, sizeInMegs: Int, projectName: String) {
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to show the share activity"
        )
        val intentBuilder = ShareCompat.IntentBuilder.from(delegate)
        intentBuilder.setType(delegate.contentResolver.getType(shareFileUri))
        intentBuilder.setStream(shareFileUri)
        val intent = intentBuilder.intent
        // Resolvability is checked on the unfiltered intent; if the size filter then yields no
        // chooser, the same no-apps message is shown.
        if (!isIntentResolvable(intent)) {
            return
        }
        val shareChooserTitle = delegate.resources.getString(
            R.string.share_app_picker_view_title,
            projectName
        )
        val chooser = filterChooserIntent(intent, sizeInMegs, shareChooserTitle) ?: return run {
            showError(R.string.share_error_no_apps)
        }
        val chooserIntent = Intent.createChooser(chooser, shareChooserTitle)
        // For large files the chooser starts only from the confirmation dialog's click handler,
        // not directly.
        confirmFileSize(sizeInMegs) {
            delegate.startActivityForResult(chooserIntent, 100)
        }
    }

    /**
     * On Android 9 and below, builds the chooser with an app filter derived from
     * the file size; newer versions use the share intent as it is.
     */
    private fun filterChooserIntent(
        intent: Intent,
        sizeInMegs: Int,
        shareChooserTitle: String
    ): Intent? = when {
        Build.VERSION.SDK_INT > Build.VERSION_CODES.P -> intent
        else -> {
            val delegate = delegate?.get() ?: run {
                zerror("We need a delegate to filter for the chooser intent")
                return null
            }
            ShareIntentBuilder.createChooser(
                delegate,
                intent,
                shareChooserTitle,
                ShareIntentBuilder.appFilterForSdk(sizeInMegs)
            )
        }
    }

    private fun confirmFileSize(sizeInMegs: Int, onOkay: () -> Unit) {
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to show the file size warning"
        )
        // Strictly greater than 25, so a 25 MB file shares immediately and a 26 MB file shows the
        // warning first.
        if (sizeInMegs > 25) {
            AlertDialogs.createMessageDialog(
                delegate,
                R.string.share_file_size_title,
                R.string.share_file_size_warning,
                onClick = { onOkay() }
            ).show()
        } else {
            onOkay()
        }
    }

    private fun launchImagePicker() {
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to show the select image for share activity"
        )
        delegate.startActivityForResult(
            Intent(delegate, SocialMediaImageSelectActivity::class.java),
            600
        )
    }

    private fun showError(
        @StringRes messageRes: Int,
        onDismiss: ((DialogInterface) -> Unit)? = null
    ) {
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to show the file size warning"
        )
        // A finishing activity gets no dialog, so no window is attached to an activity that is
        // being torn down.
        if (delegate.isFinishing) return
        AlertDialogs.createMessageDialog(
            delegate,
            R.string.share_error_title,
            messageRes,
            onClick = onDismiss
        ).show()
    }

    private fun showProgressSheet() {
        // This guard means repeated startProgress calls produce a single sheet until
        // dismissProgressSheet clears the reference.
        if (progressFragment != null) {
            return
        }
        val delegate = delegate?.get() ?: return zerror(
            "We need a delegate to show the file size warning"
        )
        progressFragment = ShareProgressBottomSheetFragment()
        progressFragment?.show(delegate.supportFragmentManager,
            "ShareProgressBottomSheet")
    }

    private fun isIntentResolvable(intent: Intent): Boolean {
        val delegate = delegate?.get() ?: run {
            zerror("We need a delegate to show the validate the share intent")
            return false
        }

        // resolveActivity returns null when no installed activity matches the intent.
        val resolvable = intent.resolveActivity(delegate.packageManager) != null
        if (!resolvable) {
            Timber.d("There are no apps on the phone that can open this file")
            showError(R.string.share_error_no_apps)
        }
        return resolvable
    }

    /**
     * Replacing or clearing the delegate leaves progressFragment as it is, so a sheet shown on the
     * old activity stays referenced until dismissProgressSheet runs.
     */
    fun setDelegate(delegate: WeakReference<FragmentActivity>?) {
        this.delegate = delegate
    }
}
