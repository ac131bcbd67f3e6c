/*
 * Runs the device connection screen by observing a ConnectViewModel and turning each emitted event
 * into either the launch of another activity or an update of the prompt texts, device view,
 * button, progress bar and checkmark. View states go through handleViewStateEvent, which applies
 * any ConnectionState they carry and then shows or dismisses a bottom sheet of scan results. The
 * connectedUiState event feeds the same rendering path with ConnectionState.Connected. Resume and
 * stop are reported to the view model, and a location-settings resolution started with request
 * code 1000 reports a cancel back through onActivityResult.
 */
package com.brirevik.spire.connection.ui

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.Snackbar.LENGTH_LONG
import com.brirevik.spire.R
import com.brirevik.spire.bluetooth.ui.EnableBluetoothActivity
import com.brirevik.spire.common.extensions.animateVisibility
import com.brirevik.spire.common.extensions.fadeOut
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.connection.ui.ConnectionState.ButtonStyle.Hidden
import com.brirevik.spire.connection.ui.ConnectionState.ButtonStyle.Neutral
import com.brirevik.spire.connection.ui.ConnectionState.ButtonStyle.Button
import com.brirevik.spire.firmware.ui.FirmwareTransferAndInstallActivity
import com.brirevik.spire.firmware.ui.FirmwareUpdateNeededActivity
import com.brirevik.spire.network.ui.DeviceWifiPasswordActivity
import com.brirevik.spire.network.ui.NetworkScanBottomSheetDialogFragment
import com.brirevik.spire.network.ui.WifiSearchActivity
import com.brirevik.spire.network.ui.WifiSignalIcons
import com.brirevik.spire.pairing.ui.ConnectViewModel
import com.brirevik.spire.pairing.ui.ConnectViewModel.ViewState
import com.brirevik.spire.project.ui.ProjectListActivity
import com.brirevik.spire.registration.ui.RegistrationActivity
import kotlinx.android.synthetic.main.activity_connect.*
import timber.log.Timber

class ConnectActivity : BaseViewModelActivity<ConnectViewModel>() {

    /**
     * Created once with the activity and reused for every scan-results state, so the isAdded check
     * below keeps it from being shown twice.
     */
    private val networkScanBottomSheetDialogFragment = SpireDeviceNetworkScanFragment()

    /**
     * Dismissed and cleared at the start of every view state.
     */
    private var disconnectedDialog: AlertDialog? = null

    override val viewModelClassToken = ConnectViewModel::class.java

    /**
     * Holds the checkmark fade-in animator so that onPause and a later Neutral state can cancel it
     * partway through.
     */
    private var connectedAnimator: ViewPropertyAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("ConnectActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect)
    }

    override fun observeViewModel() {
        viewModel.viewState.observe(this) { state ->
            handleViewStateEvent(state)
        }
        viewModel.firmwareUpdateNeeded.observe(this) {
            startActivity(Intent(this, FirmwareUpdateNeededActivity::class.java))
        }
        viewModel.poorNetworkTestEnabled.observe(this) {
            startActivity(Intent(this, PoorNetworkTestEnabledActivity::class.java))
        }
        viewModel.appUpdateNeeded.observe(this) {
            startActivity(Intent(this, AppUpdateNeededActivity::class.java))
        }
        viewModel.dismissRequested.observe(this) {
            dismissNetworkScan()
        }
        viewModel.enableWifi.observe(this) {
            startActivity(Intent(this, EnableWifiActivity::class.java))
        }
        viewModel.firmwareTransferAndInstall.observe(this) {
            startActivity(Intent(this, FirmwareTransferAndInstallActivity::class.java))
        }
        viewModel.allowLocation.observe(this) {
            startActivity(Intent(this, AllowLocationActivity::class.java))
        }
        viewModel.registration.observe(this) {
            startActivity(Intent(this, RegistrationActivity::class.java))
        }
        viewModel.physicalVerification.observe(this) {
            startActivity(
                Intent(this, PhysicalVerificationActivity::class.java),
                ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle()
            )
        }

        // The emitted value is ignored here, and the screen always renders the fixed Connected
        // state.
        viewModel.connectedUiState.observe(this) {
            handleUiStateEvent(ConnectionState.Connected)
        }
        // Result code 204 is set before finishing, so the caller learns that the flow moved on to
        // the project list and back navigation does not return here.
        viewModel.projectList.observe(this) {
            startActivity(ProjectListActivity.createIntent(this))
            Timber.d("ConnectActivity should be finishing here")
            setResult(204)
            finish()
        }
        viewModel.enableBluetooth.observe(this) {
            startActivity(Intent(this, EnableBluetoothActivity::class.java))
        }
        viewModel.wifiSearch.observe(this) {
            WifiSearchActivity.start(this)
            finish()
        }
        // Without a stored password the user goes back to network search, and with one the
        // password screen opens with that network's SSID and signal icon. This screen finishes in
        // both cases.
        viewModel.networkCredentials.observe(this) { credentials ->
            if (credentials.password == null) {
                WifiSearchActivity.start(this)
            } else {
                DeviceWifiPasswordActivity.start(
                    this,
                    credentials.networkDto.networkInfo.ssid,
                    WifiSignalIcons.signalIconRes(credentials.networkDto)
                )
            }
            finish()
        }
    }

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        // Paired with onScreenStopped in onStop, so the view model knows when the screen is in the
        // foreground.
        viewModel.onScreenResumed()
    }

    override fun onPause() {
        Timber.d("onPause")
        super.onPause()
        // Stops a running checkmark animation so that it does not keep running while the screen is
        // paused.
        connectedAnimator?.cancel()
    }

    override fun onStop() {
        Timber.d("onStop")
        super.onStop()
        viewModel.onScreenStopped()
    }

    override fun onDestroy() {
        Timber.d("ConnectActivity onDestroy")
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The view model can veto back navigation. When it allows it, result 203 is set before the
        // superclass finishes the activity.
        if (!viewModel.canNavigateBack()) return

        setResult(203)
        super.onBackPressed()
    }

    private fun handleViewStateEvent(state: ConnectViewModel.ViewState) {
        Timber.d("handling viewstate - $state")

        // Any disconnected dialog is dismissed whenever a new view state arrives
        disconnectedDialog?.dismiss()
        disconnectedDialog = null

        // When connectionState is null, the on-screen elements are left as they are and only the
        // branch below runs.
        state.connectionState?.let { uiState ->
            handleUiStateEvent(uiState)
        }

        // Any other state type does nothing beyond the ConnectionState update above.
        when (state) {
            is ViewState.Dismiss -> dismissNetworkScan()
            is ViewState.LocationResolutionRequired -> {
                Timber.d("request to enable location services")
                // Request code 1000 is handled in onActivityResult
                state.resolution.startResolutionForResult(this, 1000)
            }
            is ViewState.ScanResults -> {
                Timber.d("handling results. size = ${state.scanResults.size}")
                // showNow commits synchronously, so the fragment's view exists and its Searching
                // content is already shown before showContent below replaces it with the results.
                if (!networkScanBottomSheetDialogFragment.isAdded) {
                    networkScanBottomSheetDialogFragment.showNow(
                        supportFragmentManager,
                        "spireDeviceNetworkScanFragment"
                    )
                }
                // Reassigned on every results state because the fragment field is not set anywhere
                // else in this class.
                networkScanBottomSheetDialogFragment.viewModel = viewModel
                networkScanBottomSheetDialogFragment.showContent(
                    NetworkScanBottomSheetDialogFragment.Content.Results(
                        getString(R.string.header_choose_spire),
                        state.scanResults
                    )
                )
            }
        }
    }

    private fun dismissNetworkScan() {
        // Dismisses only a visible sheet. dismissAllowingStateLoss lets this run even when the
        // event arrives after the activity state has been saved.
        if (networkScanBottomSheetDialogFragment.isVisible) {
            networkScanBottomSheetDialogFragment.dismissAllowingStateLoss()
        }
    }

    /**
     * Each ConnectionState updates the snackbar, the prompts and the button area, in that order.
     */
    private fun handleUiStateEvent(uiState: ConnectionState) {
        showSnackbar(uiState)
        updatePromptText(uiState)
        updateConnectButton(uiState)
    }

    private fun showSnackbar(uiState: ConnectionState) {
        // A null snackbarRes shows no snackbar.
        uiState.snackbarRes?.let { snackbar ->
            Snackbar.make(layout_connect, snackbar, LENGTH_LONG).show()
        }
    }

    private fun updatePromptText(uiState: ConnectionState) {
        with(connect_prompt) {
            text = getString(uiState.promptRes)
        }
        with(connect_subprompt) {
            text = getString(uiState.subpromptRes)
        }
    }

    private fun updateConnectButton(uiState: ConnectionState) {
        with(connect_spire_device_view) {
            viewType = uiState.viewType
            viewStyle = uiState.viewStyle
        }
        with(wifi_icon) {
            // The Wi-Fi icon is shown only when the state's wifi flag is true.
            visibility = if (uiState.wifi) View.VISIBLE else View.GONE
        }
        // Button shows a tinted, labelled button and hides the progress bar and checkmark. Neutral
        // hides the button and fades the checkmark in. Hidden shows only the progress bar.
        when (uiState.buttonStyle) {
            is Button -> {
                connect_connected_checkmark.visibility = View.GONE
                connect_progress_bar.visibility = View.GONE

                with(connect_button) {
                    // The Button style carries its own tint and label resources, which are
                    // resolved through the activity context.
                    backgroundTintList = ColorStateList.valueOf(getColor(uiState.buttonStyle.backgroundTintRes))
                    text = getString(uiState.buttonStyle.buttonRes)
                    visibility = View.VISIBLE
                }
            }
            Neutral -> {
                with(connect_button) {
                    visibility = View.GONE
                }
                // Any running checkmark animation is cancelled before a new one might be started
                // below.
                connectedAnimator?.cancel()
                with(connect_progress_bar) {
                    // The progress bar is faded only when it is currently visible, so a Neutral
                    // state arriving after Hidden gets the fade while repeated Neutral states do
                    // not.
                    if (visibility == View.VISIBLE) {
                        fadeOut(500L)
                        visibility = View.GONE
                    }
                }
                with(connect_connected_checkmark) {
                    // The checkmark is animated in only while it is GONE, so repeated Neutral
                    // states do not restart the animation. The returned animator is stored so it
                    // can be cancelled.
                    if (visibility == View.GONE) {
                        connectedAnimator = animateVisibility(true, 500L)
                    }
                }
            }
            Hidden -> {
                with(connect_button) {
                    visibility = View.GONE
                }
                with(connect_connected_checkmark) {
                    visibility = View.GONE
                }
                with(connect_progress_bar) {
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Has the public View-parameter signature that a layout's android:onClick attribute requires.
     * It forwards the click to the view model.
     */
    fun onConnectButtonClick(view: View) {
        viewModel.onConnectClicked()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Code 1000 comes from the LocationResolutionRequired branch. RESULT_OK is only
            // logged, RESULT_CANCELED tells the view model that location was declined, and other
            // result codes are ignored.
            1000 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> Timber.d("user turned on location services")
                    Activity.RESULT_CANCELED -> {
                        Timber.d("user canceled turning on location services")
                        viewModel.onLocationServicesDeclined(true)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Bottom sheet variant that shows a searching placeholder under the same header used for
     * results. Its cancel action simply closes it.
     */
    class SpireDeviceNetworkScanFragment : NetworkScanBottomSheetDialogFragment() {
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Runs each time the view is created, so a freshly shown sheet starts in the Searching
            // state until showContent delivers results.
            showContent(Content.Searching(getString(R.string.header_choose_spire)))
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }

        /**
         * Closes the sheet without notifying the view model.
         */
        override fun onCancelClick() {
            dismiss()
        }
    }
}
