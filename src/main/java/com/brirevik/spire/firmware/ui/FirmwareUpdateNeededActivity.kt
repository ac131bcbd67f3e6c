/*
 * Renders FirmwareUpdateViewModel's view state and carries out its one-shot navigation events. The
 * view model maps FirmwareManager's state to Checking, UpToDate, ApiMismatch or UpdateAvailable,
 * and render redraws everything from that value. The update button's label and action change with
 * the state: check again after an API mismatch, update when an update is offered. After an update
 * click, the manager's answer sets a Navigation to the download screen, the transfer screen or
 * Close. Each navigation value is cleared back to null as it is taken.
 */
package com.brirevik.spire.firmware.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.firmware.data.sizeMB
import com.brirevik.spire.firmware.viewmodel.FirmwareUpdateViewModel
import com.brirevik.spire.firmware.viewmodel.FirmwareUpdateViewModel.Navigation
import com.brirevik.spire.firmware.viewmodel.FirmwareUpdateViewModel.ViewState
import timber.log.Timber

/**
 * Tells the user that the connected Spire device needs a firmware update (or that an optional one
 * is available) and starts it: download (FirmwareDownloadActivity) if the file is not on the phone
 * yet, then transfer and install (FirmwareTransferAndInstallActivity).
 */
class FirmwareUpdateNeededActivity : BaseViewModelActivity<FirmwareUpdateViewModel>() {

    override val viewModelClassToken = FirmwareUpdateViewModel::class.java

    private val progress by lazy { findViewById<ProgressBar>(R.id.firmware_update_progress) }
    private val message by lazy { findViewById<TextView>(R.id.firmware_update_message) }
    private val currentVersion by lazy { findViewById<TextView>(R.id.firmware_update_current_version) }
    private val newVersion by lazy { findViewById<TextView>(R.id.firmware_update_new_version) }
    private val updateButton by lazy { findViewById<Button>(R.id.firmware_update_button) }
    private val learnMoreButton by lazy { findViewById<Button>(R.id.firmware_update_learn_more_button) }
    private val laterButton by lazy { findViewById<Button>(R.id.firmware_update_later_button) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firmware_update_needed)
        // The later button's action does not depend on the state, so it is set once here; render
        // only changes its label.
        laterButton.setOnClickListener { viewModel.onLaterClicked() }
    }

    override fun observeViewModel() {
        // Views are looked up lazily, so rendering waits until the layout is set (observers only
        // deliver once the activity is started).
        viewModel.viewState.observe(this, Observer { render(it) })
        // A null value means the last navigation was already handled, so nothing happens.
        viewModel.navigation.observe(this, Observer { navigation ->
            navigation ?: return@Observer
            // Cleared before acting, because LiveData hands its latest value to every new
            // observer, and an uncleared value would start the same screen again.
            viewModel.onNavigationHandled()
            Timber.d("Firmware update screen - navigating to $navigation")
            when (navigation) {
                Navigation.Download -> {
                    startActivity(Intent(this, FirmwareDownloadActivity::class.java))
                    // FirmwareDownloadActivity opens this screen again when the download fails or
                    // is canceled, and finishes when it is done.
                    finish()
                }
                // Reached only when the device was Connected at the moment the manager answered
                // Downloaded.
                Navigation.TransferAndInstall -> {
                    startActivity(Intent(this, FirmwareTransferAndInstallActivity::class.java))
                    finish()
                }
                // Close comes from the later button and back key, or from a downloaded file with
                // no device connected.
                Navigation.Close -> finish()
            }
        })
    }

    private fun render(viewState: ViewState) {
        // The spinner shows only while Checking; each other control is reset below so that nothing
        // from the previous state survives.
        progress.visibility = if (viewState == ViewState.Checking) View.VISIBLE else View.GONE
        currentVersion.visibility = View.GONE
        newVersion.visibility = View.GONE
        learnMoreButton.visibility = View.GONE
        // Removes the previous state's action, so an old update or check-again handler cannot run
        // under a different message.
        updateButton.setOnClickListener(null)
        laterButton.setText(R.string.firmware_update_needed_button_later)

        when (viewState) {
            ViewState.Checking -> {
                message.setText(R.string.firmware_update_needed_checking)
                updateButton.visibility = View.GONE
            }
            ViewState.UpToDate -> {
                message.setText(R.string.firmware_update_needed_message_up_to_date)
                updateButton.visibility = View.GONE
                // Here later reads as done. With no earlier update shown, isMandatory is false, so
                // the click only closes the screen.
                laterButton.setText(R.string.firmware_transfer_button_done)
            }
            ViewState.ApiMismatch -> {
                message.setText(R.string.firmware_update_needed_message_api_mismatch)
                updateButton.setText(R.string.firmware_update_needed_button_check_again)
                updateButton.visibility = View.VISIBLE
                // Check again refetches the metadata; the result arrives as a new manager state
                // and is rendered again here.
                updateButton.setOnClickListener { viewModel.onCheckAgainClicked() }
            }
            is ViewState.UpdateAvailable -> {
                val metadata = viewState.firmwareMetadata
                message.setText(
                    if (viewState.mandatory) R.string.firmware_update_needed_message_mandatory
                    else R.string.firmware_update_needed_message_optional
                )
                // With no version info for the last connected device, the current-version row
                // stays hidden.
                viewState.installedVersion?.let {
                    currentVersion.text = getString(R.string.firmware_update_needed_current_version, it)
                    currentVersion.visibility = View.VISIBLE
                }
                newVersion.text = getString(R.string.firmware_update_needed_new_version, metadata.version, metadata.sizeMB())
                newVersion.visibility = View.VISIBLE
                updateButton.setText(R.string.firmware_update_needed_button_update)
                updateButton.visibility = View.VISIBLE
                // The click only marks the update as requested and asks for the download state;
                // the screen changes later through the navigation observer.
                updateButton.setOnClickListener { viewModel.onUpdateClicked() }
                learnMoreButton.visibility = View.VISIBLE
                learnMoreButton.setOnClickListener {
                    // The sheet shows the metadata captured by this render, i.e. the update
                    // currently on screen.
                    FirmwareLearnMoreBottomSheetDialogFragment.createInstance(metadata)
                        .show(supportFragmentManager, "firmwareLearnMore")
                }
            }
        }
    }

    /**
     * Back always ends in Close through onLaterClicked, never in a plain finish, so the mandatory
     * check still runs.
     */
    override fun onBackPressed() {
        // Leaving counts as "not now" (which disconnects the device when the update is mandatory).
        viewModel.onLaterClicked()
    }
}
