/*
 * Hosts SpireDeviceSettingsFragment in the shared settings layout and ties the window's
 * keep-screen-on flag to KeepScreenAwakeSettings.keepAwakeLiveData. The observer is bound to this
 * activity's lifecycle, so the flag is updated only while the activity is at least started, and
 * tracking stops when it is destroyed.
 */
package com.brirevik.spire.settings.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.brirevik.spire.R
import com.brirevik.spire.devicesettings.KeepScreenAwakeSettings
import dagger.android.AndroidInjection
import javax.inject.Inject

/**
 * The device settings screen: holds SpireDeviceSettingsFragment, and keeps the phone's screen on
 * while the keep-screen-awake setting (shown on this screen) is on.
 */
class SpireDeviceSettingsActivity : AppCompatActivity() {

    @Inject lateinit var keepScreenAwakeSettings: KeepScreenAwakeSettings

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so keepScreenAwakeSettings is set before it is
        // used below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setTitle(R.string.settings_spire_device_title)
        // Added only on first creation; a recreated activity reuses the restored fragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, SpireDeviceSettingsFragment())
                .commit()
        }
        keepScreenAwakeSettings.keepAwakeLiveData.observe(this, Observer { keepAwake ->
            if (keepAwake == true) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        })
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, SpireDeviceSettingsActivity::class.java)

        fun start(context: Context) = context.startActivity(createIntent(context))
    }
}
