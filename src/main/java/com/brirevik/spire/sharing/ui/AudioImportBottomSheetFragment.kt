/*
 * Import bottom sheet for audio that gives the base fragment its label text and the injected
 * AudioImportViewModel as its ProgressCancellable.
 */
package com.brirevik.spire.sharing.ui

import com.brirevik.spire.R
import com.brirevik.spire.export.di.AudioImportViewModel
import com.brirevik.spire.export.di.ProgressCancellable
import javax.inject.Inject

class AudioImportBottomSheetFragment : BaseImportBottomSheetFragment() {
    @Inject
    lateinit var audioImportViewModel: AudioImportViewModel;

    /**
     * The field is read on first access, so reading viewModel before injection throws for the
     * uninitialized lateinit.
     */
    private val viewModelLazy: Lazy<AudioImportViewModel> = lazy { audioImportViewModel; }

    override val labelText: String
        get() = resources.getString(R.string.importing_audio_label)

    override val viewModel: ProgressCancellable
        get() = viewModelLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
