package com.brirevik.spire.connection.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import dagger.android.AndroidInjection
import timber.log.Timber

/**
 * Opened by ConnectActivity when the device's API is newer than this app supports. The button
 * opens the app's store page.
 */
class AppUpdateNeededActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("AppUpdateNeededActivity onCreate")
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_update_needed)
        findViewById<Button>(R.id.app_update_needed_button).setOnClickListener { openStorePage() }
    }

    private fun openStorePage() {
        try {
            // The package name comes from the running app, so the intent always points at this
            // app's own listing.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: ActivityNotFoundException) {
            Timber.w("No store app to update from")
        }
        // Runs after both outcomes, so without a store app the screen closes with only the log
        // entry.
        finish()
    }
}
