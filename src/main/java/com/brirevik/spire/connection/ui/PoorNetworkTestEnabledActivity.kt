package com.brirevik.spire.connection.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import com.brirevik.spire.common.network.WifiSettingsHelper
import com.brirevik.spire.prefs.AppSettings
import dagger.android.AndroidInjection
import timber.log.Timber
import javax.inject.Inject

/**
 * Opened by ConnectActivity before the phone joins the device's own Wi-Fi network, when Android's
 * poor network test ("avoid poor connections") is on: the phone would leave that network, which
 * has no internet. The user turns the test off in the Wi-Fi settings, or continues anyway, which
 * is remembered so the check is skipped from then on.
 */
class PoorNetworkTestEnabledActivity : AppCompatActivity() {

    @Inject
    lateinit var appSettings: AppSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("PoorNetworkTestEnabledActivity onCreate")
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_poor_network_test_enabled)
        findViewById<Button>(R.id.poor_network_test_button).setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }
        findViewById<Button>(R.id.poor_network_test_continue_button).setOnClickListener {
            appSettings.isPoorNetworkTestCheckBypassed = true
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Back from the Wi-Fi settings with the test turned off.
        if (!WifiSettingsHelper.isWatchdogEnabled(this)) {
            finish()
        }
    }
}
