/*
 * Shows the progress and result of sending the firmware file to the device and installing it,
 * driven by FirmwareTransferViewModel's view state. The view model turns FirmwareManager's state
 * into Preparing, Transferring with a percent, Installing and the result states, and this activity
 * redraws from that value. The cancel and retry buttons and the back key call back into the view
 * model. Canceled and NotDownloaded end the screen instead of drawing it.
 */
package com.brirevik.spire.firmware.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.firmware.viewmodel.FirmwareTransferViewModel
import com.brirevik.spire.firmware.viewmodel.FirmwareTransferViewModel.ViewState

/**
 * Sends the downloaded firmware update to the connected Spire device and has it installed,
 * showing the transfer progress and the result.
 */
class FirmwareTransferAndInstallActivity : BaseViewModelActivity<FirmwareTransferViewModel>() {

    override val viewModelClassToken = FirmwareTransferViewModel::class.java

    /**
     * Views are looked up on first use, which happens only in render or the click listeners, after
     * setContentView in onCreate.
     */
    private val message by lazy { findViewById<TextView>(R.id.firmware_transfer_message) }
    private val progressBar by lazy { findViewById<ProgressBar>(R.id.firmware_transfer_progress_bar) }
    private val cancelButton by lazy { findViewById<Button>(R.id.firmware_transfer_cancel_button) }
    private val retryButton by lazy { findViewById<Button>(R.id.firmware_transfer_retry_button) }
    private val doneButton by lazy { findViewById<Button>(R.id.firmware_transfer_done_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_transfer_and_install)
        // The transfer and the installation must not be cut short by the screen going off.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // While Transferring, cancel asks FirmwareManager to stop and Canceled arrives later
        // through TransferCanceled; in any other state the view model sets Canceled at once.
        cancelButton.setOnClickListener { viewModel.cancel() }
        // Retry sends the kept metadata again, or starts the metadata analysis over when none is
        // known yet.
        retryButton.setOnClickListener { viewModel.retry() }
        doneButton.setOnClickListener { finish() }
    }

    override fun observeViewModel() {
        viewModel.viewState.observe(this, Observer { render(it) })
    }

    private fun render(viewState: ViewState) {
        // isCancelable reads the same view-model value being rendered, so cancel shows only for
        // Preparing and Transferring.
        cancelButton.visibility = if (viewModel.isCancelable) View.VISIBLE else View.GONE
        // Each render starts from these defaults so that buttons shown for an earlier state do not
        // stay visible.
        retryButton.visibility = View.GONE
        doneButton.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        when (viewState) {
            ViewState.Preparing -> {
                progressBar.isIndeterminate = true
                message.setText(R.string.firmware_transfer_preparing)
            }
            is ViewState.Transferring -> {
                progressBar.isIndeterminate = false
                // The value is a whole percent: the view model rounds the fraction times 100, so
                // 0.425 becomes 43.
                progressBar.progress = viewState.progress
                message.text = getString(R.string.firmware_transfer_transferring, viewState.progress)
            }
            ViewState.Installing -> {
                progressBar.isIndeterminate = true
                message.setText(R.string.firmware_transfer_installing)
            }
            ViewState.Succeeded -> showResult(R.string.firmware_transfer_succeeded, canRetry = false)
            ViewState.TransferFailed -> showResult(R.string.firmware_transfer_failed, canRetry = true)
            ViewState.InstallFailed -> showResult(R.string.firmware_install_failed, canRetry = true)
            ViewState.Canceled -> finish()
            ViewState.NotDownloaded -> {
                // Back to the update offer, from where the file gets downloaded.
                startActivity(Intent(this, FirmwareUpdateNeededActivity::class.java))
                finish()
            }
        }
    }

    /**
     * A result hides the bar and always offers done; retry appears only after a failure.
     */
    private fun showResult(messageRes: Int, canRetry: Boolean) {
        progressBar.visibility = View.GONE
        message.setText(messageRes)
        retryButton.visibility = if (canRetry) View.VISIBLE else View.GONE
        doneButton.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Back cancels a transfer in progress; during installation it does nothing, since the
        // device has to finish.
        when (viewModel.viewState.value) {
            // Result states, Canceled and a null value fall to the else branch and just finish,
            // like the done button.
            ViewState.Installing -> Unit
            is ViewState.Transferring, ViewState.Preparing -> viewModel.cancel()
            else -> finish()
        }
    }
}
