/*
 * Shows a firmware download screen driven by FirmwareDownloadViewModel's view state. Downloading
 * updates a progress bar and Completed closes the screen. Idle, Failed and Ready each show a
 * dialog whose confirmation opens FirmwareUpdateNeededActivity and finishes this one. Back presses
 * only ask the view model to cancel.
 */
package com.brirevik.spire.firmware.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.common.utils.AlertDialogs
import com.brirevik.spire.firmware.viewmodel.FirmwareDownloadViewModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.okButton

class FirmwareDownloadActivity : BaseViewModelActivity<FirmwareDownloadViewModel>() {

    private fun openFirmwareUpdateNeeded() {
        val intent = Intent(this, FirmwareUpdateNeededActivity::class.java)
        startActivity(intent)
        // Finishing here takes this screen off the back stack, so leaving
        // FirmwareUpdateNeededActivity does not return to a download that is no longer running.
        finish()
    }

    /**
     * Tells the base activity which view model class backs this screen, giving the type for
     * viewModel.
     */
    override val viewModelClassToken = FirmwareDownloadViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_download)
    }

    override fun observeViewModel() {
        viewModel.viewState.observe(this, Observer { viewState ->
            if (viewState is FirmwareDownloadViewModel.FirmwareDownloadViewState.Downloading) {
                // The bar is looked up again on every Downloading update; progress is copied
                // straight from the state, with no scaling.
                val progressBar = findViewById<ProgressBar>(ViewIds.firmware_download_progress_bar)
                progressBar.progress = viewState.progress
            } else if (viewState == FirmwareDownloadViewModel.FirmwareDownloadViewState.Completed) {
                finish()
            } else if (viewState == FirmwareDownloadViewModel.FirmwareDownloadViewState.Idle) {
                alert(R.string.firmware_download_alert_canceled).apply {
                    // A non-cancelable dialog cannot be dismissed by back or an outside tap, so
                    // the user must press OK, which leads to the update-needed screen.
                    isCancelable = false
                    okButton { openFirmwareUpdateNeeded() }
                }.show()
            } else if (viewState == FirmwareDownloadViewModel.FirmwareDownloadViewState.Failed) {
                AlertDialogs.createGenericErrorDialog(this, { openFirmwareUpdateNeeded() }).show()
            } else if (viewState == FirmwareDownloadViewModel.FirmwareDownloadViewState.Ready) {
                alert (
                        message = R.string.firmware_download_alert_not_enough_space_prompt,
                        title = R.string.firmware_download_alert_not_enough_space_title
                ).apply {
                    isCancelable = false
                    okButton { openFirmwareUpdateNeeded() }
                }.show()
            }
        })
    }

    /**
     * super is not called, so back never closes the screen itself; any exit follows from the view
     * state that cancel produces.
     */
    override fun onBackPressed() {
        // no default back navigation
        viewModel.cancel()
    }
}
