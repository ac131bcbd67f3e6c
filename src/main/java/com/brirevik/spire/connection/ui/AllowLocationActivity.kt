/*
 * Asks Android for fine location with the screen's button and closes once the permission is held.
 * That is checked in two places: onResume asks LocationSettingsChecker, and
 * onRequestPermissionsResult reads the answer to the request. A denial leaves the screen open with
 * a snackbar, so the button can ask again.
 */
package com.brirevik.spire.connection.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.brirevik.spire.R
import com.brirevik.spire.connection.manager.LocationSettingsChecker
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AppCompatActivity
import dagger.android.AndroidInjection
import timber.log.Timber
import javax.inject.Inject

/**
 * Opened by ConnectActivity when the location permission is missing (Bluetooth and Wi-Fi scans
 * need it). Asks for fine location and closes once it is granted.
 */
class AllowLocationActivity : AppCompatActivity() {

    /**
     * Set by AndroidInjection in onCreate; onResume reads it, so injection must happen before the
     * first resume.
     */
    @Inject
    lateinit var locationSettingsChecker: LocationSettingsChecker

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("AllowLocationActivity onCreate")
        // Injection comes before super.onCreate so the injected field is ready before any
        // lifecycle callback can use it.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allow_location)
        findViewById<Button>(R.id.allow_location_button).setOnClickListener { requestLocationPermission() }
    }

    override fun onResume() {
        super.onResume()
        // Granted meanwhile (e.g. in the app's settings): nothing left to ask.
        if (locationSettingsChecker.hasLocationPermission()) {
            finish()
        }
    }

    private fun requestLocationPermission() {
        // The answer arrives in onRequestPermissionsResult under the same request code.
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_LOCATION_PERMISSION) return
        // Only one permission is requested, so grantResults[0] is its answer; an empty array, as
        // Android gives for a cancelled request, counts as denied.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Timber.d("Location permission granted")
            finish()
        } else {
            Timber.d("Location permission denied")
            // The screen stays open after a denial, so the button can request the permission
            // again.
            Snackbar.make(findViewById<View>(R.id.allow_location_layout), R.string.allow_location_denied, Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val REQUEST_LOCATION_PERMISSION = 1001
    }
}
