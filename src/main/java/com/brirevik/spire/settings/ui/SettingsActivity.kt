/*
 * Hosts SettingsFragment in the shared settings layout under the app settings title. Unlike the
 * other settings activities it injects nothing itself, because the fragment injects its own
 * members in onAttach.
 */
package com.brirevik.spire.settings.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R

/**
 * The app's settings screen: holds SettingsFragment (injected through the application's
 * injector, SettingsFragmentSubcomponent).
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setTitle(R.string.settings_title)
        // The fragment is added only on first creation; after recreation the restored fragment is
        // reused instead of adding a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, SettingsFragment())
                .commit()
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, SettingsActivity::class.java)

        fun start(context: Context) = context.startActivity(createIntent(context))
    }
}
