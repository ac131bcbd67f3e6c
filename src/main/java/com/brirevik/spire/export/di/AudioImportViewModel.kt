package com.brirevik.spire.export.di

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.brirevik.spire.export.internal.AudioImportManager
import javax.inject.Inject

/** The audio import sheet's model: the progress of the [AudioImportManager]'s import, and cancelling it. */
class AudioImportViewModel @Inject constructor(private val audioImportManager: AudioImportManager) : ViewModel(), ProgressCancellable {

    override val progress: LiveData<Float> get() = audioImportManager.progress

    override fun cancel() = audioImportManager.cancel()
}
