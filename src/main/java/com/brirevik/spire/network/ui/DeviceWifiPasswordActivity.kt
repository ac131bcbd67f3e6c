/*
 * Shows a password entry screen for one Wi-Fi network, whose SSID and icon arrive as intent extras
 * written by the companion's start. Pressing Enter in the password field opens the connect screen,
 * finishes this activity and hands the typed text to the StatusReporter view model's
 * connectWithPassword. The search-again button instead opens WifiSearchActivity and finishes.
 */
package com.brirevik.spire.network.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import com.google.android.material.textfield.TextInputEditText
import com.brirevik.spire.R
import com.brirevik.spire.ViewIds
import com.brirevik.spire.common.ui.BaseViewModelActivity
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.network.viewmodel.StatusReporter
import timber.log.Timber

class DeviceWifiPasswordActivity : BaseViewModelActivity<StatusReporter>() {

    override val viewModelClassToken = StatusReporter::class.java

    companion object Launcher {
        /**
         * The extra keys written here must match the ones read in onCreate; icon is a drawable
         * resource id.
         */
        fun start(context: Context, ssid: String, @DrawableRes icon: Int) {
            Intent(context, DeviceWifiPasswordActivity::class.java).apply {
                putExtra("DeviceWifiPassword:SSID", ssid)
                putExtra("DeviceWifiPassword:ICON", icon)
            }.also {
                context.startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("DeviceWifiPasswordActivity onCreate")
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wifi_password)

        // If the SSID extra is absent this is null and the label shows empty text.
        val ssid = intent.getStringExtra("DeviceWifiPassword:SSID")
        findViewById<TextView>(ViewIds.wifi_password_ssid).apply { text = ssid }
        findViewById<ImageView>(ViewIds.wifi_password_icon).apply {
            // A missing ICON extra falls back to the locked Wi-Fi bar drawable.
            setImageResource(intent.getIntExtra("DeviceWifiPassword:ICON", R.drawable.ic_signal_wifi_4_bar_lock_24px))
        }
        findViewById<Button>(ViewIds.wifi_password_search_again_button).apply {
            setOnClickListener { this@DeviceWifiPasswordActivity.openWifiSearchScreen() }
        }
        findViewById<TextInputEditText>(ViewIds.wifi_password_edittext).apply {
            setOnKeyListener { _, keyCode, event ->
                when (keyCode) {
                    // Each Enter press delivers a down and an up event; only ACTION_DOWN triggers
                    // connecting, so one press connects once.
                    KeyEvent.KEYCODE_ENTER -> {
                        if (event.action == KeyEvent.ACTION_DOWN) findViewById<TextInputEditText>(ViewIds.wifi_password_edittext).text
                            ?.toString()
                            ?.let {
                                this@DeviceWifiPasswordActivity.openConnectScreen()
                                viewModel.connectWithPassword(it)
                            }
                        // Returning true consumes both Enter events, so the field never receives
                        // the key itself.
                        true
                    }
                    else -> false
                }
            }
        }
    }

    private fun openWifiSearchScreen() {
        WifiSearchActivity.start(this)
        // Finishing removes this screen, so Back from the search screen does not return here.
        finish()
    }

    private fun openConnectScreen() {
        Intent(
            this,
            ConnectActivity::class.java
        ).also {
            startActivity(it)
        }
        finish()
    }
}
