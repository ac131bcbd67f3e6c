package com.brirevik.spire.export.di

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.q.importing.SocialMediaSharingUtils
import com.brirevik.spire.q.storage.SharedFileHolder
import kotlinx.coroutines.launch
import java.io.File
import javax.inject.Inject

/**
 * The social video's cover (SocialMediaImageSelectActivity): the bundled title card, or a photo the user picks and
 * crops. Continuing leaves the chosen image in SharedFileHolder for the share's video step (AudioShareHandler).
 */
class AppServices @Inject constructor(
    private val application: Application,
    private val fileSystemUtils: FileSystemUtils,
    currentProjectProvider: CurrentProjectProvider
) : ViewModel() {

    sealed class ImageState {
        object OpenChooser : ImageState()
        object FinishOk : ImageState()
        object FinishCancelled : ImageState()
        object ShowDismissDialog : ImageState()
        object ShowSelected : ImageState()
    }

    private val project = currentProjectProvider.currentProject.value.orElse(null)
    private val coverDir get() = File(fileSystemUtils.getCacheDirectory(), "cover").apply { mkdirs() }
    private var coverFile: File? = null

    val projectUnavailable = MutableLiveData<Unit>()
    val coverImageUri = MutableLiveData<Uri>()
    val customCover = MutableLiveData(false)
    val imageState = MutableLiveData<ImageState>()
    var title: String? = project?.name?.value
        private set

    init {
        if (project == null) projectUnavailable.value = Unit else showDefaultCover()
    }

    private fun showDefaultCover() = viewModelScope.launch {
        coverFile = SocialMediaSharingUtils.copyDefaultImageToFolder(application, coverDir)
        coverFile?.let { coverImageUri.value = Uri.fromFile(it) } ?: run { imageState.value = ImageState.ShowDismissDialog }
    }

    fun getImageChooserIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)

    fun setTitle(newTitle: String) { title = newTitle }

    /** A picked photo: shown with the crop overlay until it is cropped or cancelled. */
    fun setCoverImage(uri: Uri) {
        coverImageUri.value = uri
        customCover.value = true
    }

    fun setCroppedImage(bitmap: Bitmap) = viewModelScope.launch {
        coverFile = SocialMediaSharingUtils.saveCustomImage(bitmap, coverDir)
        imageState.value = if (coverFile != null) ImageState.ShowSelected else ImageState.ShowDismissDialog
    }

    fun onContinue() {
        SharedFileHolder.file = coverFile ?: return run { imageState.value = ImageState.ShowDismissDialog }
        imageState.value = ImageState.FinishOk
    }

    /** Cancels the crop of a picked photo (back to the title card), else the cover choice. */
    fun cancel() {
        if (customCover.value == true) {
            customCover.value = false
            showDefaultCover()
        } else imageState.value = ImageState.FinishCancelled
    }
}
