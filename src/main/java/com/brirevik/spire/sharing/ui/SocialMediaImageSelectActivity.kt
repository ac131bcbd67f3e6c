/*
 * Lets the user pick a cover image, crop it to a fixed aspect ratio and edit a title, with the
 * AppServices view model driving each step. The view model's LiveData streams push state into the
 * screen: coverImageUri loads the picture into the cropper, customCover switches the two buttons
 * between choose/continue and cancel/crop modes, and imageState issues one-shot commands such as
 * opening the chooser or finishing with a result. Button presses, the back key and the chooser
 * result are all reported to the view model. The title menu item is captured only in
 * onPrepareOptionsMenu, so its visibility follows customCover only after the menu has been
 * prepared.
 */
package com.brirevik.spire.sharing.ui

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.common.extensions.exhaustive
import com.brirevik.spire.common.extensions.finishWithResult
import com.brirevik.spire.common.extensions.onTextChanged
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.common.utils.AlertDialogs
import com.brirevik.spire.export.di.AppServices
import com.brirevik.spire.imports.minimumSize
import com.brirevik.spire.imports.thumbnailSize
import kotlinx.android.synthetic.main.activity_social_media_image_select.*
import timber.log.Timber

class SocialMediaImageSelectActivity : BaseViewModelActivity<AppServices>() {
    /**
     * Stays null until onPrepareOptionsMenu runs, so any updateControls call before that leaves
     * the item's visibility unchanged through the safe call.
     */
    private var changeTitleMenu: MenuItem? = null
    private var changeTitleDialog: AlertDialog? = null

    /**
     * The chosen image comes back through onActivityResult, which matches this same request code.
     */
    private fun openImageChooser() {
        // 809 is the request code of the image chooser
        startActivityForResult(Intent.createChooser(viewModel.getImageChooserIntent(), null), 809)
    }

    private fun setupCropper() {
        // The cropper stops the crop frame from shrinking below minimumSize, and the fixed ratio
        // keeps the frame's shape while it is resized.
        social_media_image_cropper.setMinCropResultSize(minimumSize.width, minimumSize.height)
        social_media_image_cropper.setFixedAspectRatio(true)
        // On success the overlay is hidden and the cropped bitmap replaces the displayed image
        // before it is handed to the view model. On failure the buttons are enabled again and an
        // error dialog is shown.
        social_media_image_cropper.setOnCropImageCompleteListener { _, result ->
            if (result.isSuccessful) {
                social_media_image_cropper.setShowCropOverlay(false)
                social_media_image_cropper.setImageBitmap(result.bitmap)
                viewModel.setCroppedImage(result.bitmap)
            } else {
                setButtonsEnabled(true)
                showDismissDialog()
            }
        }
    }

    /**
     * Starts the asynchronous crop rather than showing anything, asking for a bitmap of
     * thumbnailSize dimensions. Both buttons stay disabled until the listener reports back: a
     * failure re-enables them, and a success leads to showSelectedState once the view model moves
     * on.
     */
    private fun showCropper() {
        setButtonsEnabled(false)
        social_media_image_cropper.getCroppedImageAsync(thumbnailSize.width, thumbnailSize.height)
    }

    private fun setButtonsEnabled(enabled: Boolean) {
        social_media_image_continue_or_crop_button.isEnabled = enabled
        social_media_image_choose_or_cancel_button.isEnabled = enabled
    }

    private fun finishCancelled() {
        finishWithResult(RESULT_CANCELED)
    }

    private fun finishOk() {
        finishWithResult(RESULT_OK)
    }

    /**
     * Only the continue button gets a new listener here, while the other button keeps the one that
     * updateControls last set.
     */
    private fun showSelectedState() {
        social_media_image_choose_or_cancel_button.text = getString(R.string.social_media_cover_use_default)
        social_media_image_continue_or_crop_button.text = getString(R.string.social_media_cover_continue)
        setButtonsEnabled(true)
        social_media_image_continue_or_crop_button.setOnClickListener { viewModel.onContinue() }
    }

    /**
     * With isCustom true the overlay shows, the buttons become cancel-cropping and crop, and the
     * title item is hidden. With false they become choose-photo and continue. Each call replaces
     * both listeners, so only the latest mode's behaviour is active.
     */
    private fun updateControls(isCustom: Boolean) {
        social_media_image_cropper.setShowCropOverlay(isCustom)
        social_media_image_choose_or_cancel_button.text = getString(if (isCustom) R.string.social_media_cover_cancel_cropping else R.string.social_media_cover_choose_photo)
        social_media_image_continue_or_crop_button.text = getString(if (isCustom) R.string.social_media_cover_crop else R.string.social_media_cover_continue)
        changeTitleMenu?.isVisible = !isCustom
        social_media_image_continue_or_crop_button.setOnClickListener {
            if (isCustom) {
                showCropper()
            } else {
                viewModel.onContinue()
            }
        }
        social_media_image_choose_or_cancel_button.setOnClickListener {
            if (isCustom) {
                viewModel.cancel()
            } else {
                openImageChooser()
            }
        }
    }

    /**
     * The current title is prefilled and fully selected, so typing replaces it. Done starts
     * disabled and is enabled only while the text is non-empty, so an untouched prefilled title
     * cannot be confirmed until it is edited.
     */
    private fun showChangeTitleDialog() {
        val view = View.inflate(this, R.layout.dialog_change_title, null)
        val editText = view.findViewById<View>(R.id.change_title_edit_text) as EditText
        viewModel.title?.apply {
            editText.setText(this)
            editText.setSelection(0, this.length)
        }
        val builder = AlertDialog.Builder(this)

        builder.setCancelable(true)
        builder.setView(view)
        builder.setPositiveButton(R.string.button_done, { _, _ ->
            viewModel.setTitle(editText.text.toString())
        })
        val dialog = builder.create()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        changeTitleDialog = dialog
        dialog.show()
        // The AlertDialog creates its buttons during show(), so this lookup has to come after the
        // show call above.
        val doneButton: Button? = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        doneButton?.isEnabled = false
        editText.onTextChanged {
            doneButton?.isEnabled = it.isNotEmpty()
        }
    }

    private fun showDismissDialog() {
        AlertDialogs.createGenericErrorDialog(this) { dialog -> dialog.dismiss() }.show()
    }

    override val viewModelClassToken = AppServices::class.java

    /**
     * Only a successful result for request 809 is handled, and a missing data URI is ignored. Any
     * other request code or a cancelled chooser goes to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 809 && resultCode == RESULT_OK) {
            data?.data?.let {
                viewModel.setCoverImage(it)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Does not call super, so the activity stays open until a finish comes back, for example
     * FinishCancelled from imageState.
     */
    override fun onBackPressed() {
        viewModel.cancel()
    }

    fun onChangeTitleClicked(item: MenuItem) {
        showChangeTitleDialog()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_social_media_image_select)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Skipped while already finishing, and confirming the dialog ends the activity with
        // RESULT_CANCELED.
        viewModel.projectUnavailable.observe(this, Observer {
            if (!isFinishing) {
                Timber.w("Project model unavailable, finishing")
                AlertDialogs.createGenericErrorDialog(this, onClicked = { finishCancelled() }).show()
            }
        })
        viewModel.coverImageUri.observe(this, Observer { imageUri -> social_media_image_cropper.setImageUriAsync(imageUri) })
        viewModel.customCover.observe(this, Observer { updateControls(it) })
        viewModel.imageState.observe(this, Observer {
            // The when is used as an expression, so every ImageState value needs a branch.
            when (it) {
                AppServices.ImageState.OpenChooser -> openImageChooser()
                AppServices.ImageState.FinishOk -> finishOk()
                AppServices.ImageState.FinishCancelled -> finishCancelled()
                AppServices.ImageState.ShowDismissDialog -> showDismissDialog()
                AppServices.ImageState.ShowSelected -> showSelectedState()
            }.exhaustive
        })
        setupCropper()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_social_media_select, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up arrow is handled like Back and routed to viewModel.cancel, and the item still
            // reaches super.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Captured again each time the menu is prepared, so updateControls always works on the
        // current item.
        changeTitleMenu = menu?.findItem(R.id.action_social_media_change_title)
        return super.onPrepareOptionsMenu(menu)
    }
}
