/*
 * Hosts DebugSettingsFragment in the shared settings layout under the debug title, with companion
 * helpers that build or launch its intent.
 */
package com.brirevik.spire.settings.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import dagger.android.AndroidInjection

/**
 * The debug settings screen: holds DebugSettingsFragment.
 */
class DebugSettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setTitle(R.string.settings_debug_title)
        // After recreation the fragment manager restores the existing fragment, so adding it only
        // when there is no saved state avoids two stacked copies.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings_container, DebugSettingsFragment())
                .commit()
        }
    }

    companion object {
        fun createIntent(context: Context) = Intent(context, DebugSettingsActivity::class.java)

        fun start(context: Context) = context.startActivity(createIntent(context))
    }
}
