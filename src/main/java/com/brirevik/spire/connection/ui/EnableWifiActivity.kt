package com.brirevik.spire.connection.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.common.network.ScanEligibility
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.network.viewmodel.EnableWifiViewModel
import com.brirevik.spire.prefs.AppSettings
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import javax.inject.Inject

/**
 * Opened by ConnectActivity when Wi-Fi is off. Wi-Fi is turned on by the app where Android allows
 * it (and, when the app may do so on its own, without waiting for the button), otherwise the
 * Wi-Fi settings panel is opened. The screen closes once Wi-Fi is on.
 */
class EnableWifiActivity : BaseViewModelActivity<EnableWifiViewModel>() {

    @Inject
    lateinit var appSettings: AppSettings

    override val viewModelClassToken = EnableWifiViewModel::class.java

    private var denialSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("EnableWifiActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable_wifi)
        findViewById<Button>(R.id.enable_wifi_button).setOnClickListener { viewModel.enableWifi() }

        if (savedInstanceState == null && ScanEligibility.isScanAllowed(appSettings)) {
            Timber.d("Turning Wi-Fi on automatically")
            viewModel.enableWifi()
        }
    }

    override fun observeViewModel() {
        viewModel.shouldFinish.observe(this, Observer { finish() })
        viewModel.shouldShowWifiSettingsPanel.observe(this, Observer {
            startActivity(Intent(Settings.Panel.ACTION_WIFI))
        })
        viewModel.isDenialSnackbarVisible.observe(this, Observer { visible ->
            if (visible == true) {
                denialSnackbar = Snackbar.make(findViewById<View>(R.id.enable_wifi_layout), R.string.enable_wifi_denied, Snackbar.LENGTH_LONG)
                denialSnackbar?.show()
            } else {
                denialSnackbar?.dismiss()
                denialSnackbar = null
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Back from the settings panel (or Wi-Fi turned on elsewhere): finish once it is on.
        viewModel.checkWifiEnablement()
    }
}
