package com.brirevik.spire.sharing.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import com.brirevik.spire.R
import com.brirevik.spire.export.di.ProgressCancellable
import com.brirevik.spire.export.internal.TransferPlusDownloader
import javax.inject.Inject

/** The progress of a shared project's download ([TransferPlusDownloader]); cancel stops it. */
class FileDownloadBottomSheetFragment : BaseImportBottomSheetFragment() {
    @Inject
    lateinit var transferPlusDownloader: TransferPlusDownloader

    override val labelText: String
        get() = resources.getString(R.string.import_downloading_label)

    override val viewModel: ProgressCancellable by lazy {
        object : ProgressCancellable {
            override val progress: LiveData<Float> =
                LiveDataReactiveStreams.fromPublisher(transferPlusDownloader.downloadProgress.flowable)

            // Marked preparing first, so that abandoning the download also stops a running one.
            override fun cancel() {
                transferPlusDownloader.cancelCurrentDownload()
                transferPlusDownloader.abandonPendingDownload()
            }
        }
    }
}
