/*
 * The button sends the system's enable-Bluetooth request through startActivityForResult, and
 * onActivityResult closes the screen when Bluetooth came on. Otherwise the screen shows a snackbar
 * and stays open so the user can try again. A request that cannot be launched shows the same
 * snackbar. onResume also closes the screen whenever Bluetooth is already on, whichever way it was
 * turned on.
 */
package com.brirevik.spire.bluetooth.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.brirevik.spire.R
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

/**
 * Opened by ConnectActivity when Bluetooth is off (the device is set up over Bluetooth). Asks
 * the system to turn it on and closes once it is on.
 */
class EnableBluetoothActivity : AppCompatActivity() {

    /**
     * Looked up on each access, so a missing manager or adapter yields null and every enabled
     * check reads false instead of throwing.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        get() = (getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("EnableBluetoothActivity onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enable_bluetooth)
        findViewById<Button>(R.id.enable_bluetooth_button).setOnClickListener { requestEnable() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, the first included, so the screen closes at once if Bluetooth is
        // already on or was turned on while the screen was hidden.
        if (bluetoothAdapter?.isEnabled == true) {
            finish()
        }
    }

    @Suppress("DEPRECATION")
    private fun requestEnable() {
        // Both caught failures leave Bluetooth off and fall back to the denial snackbar, so the
        // screen never closes without Bluetooth being on.
        try {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
        } catch (e: ActivityNotFoundException) {
            Timber.w("No activity to enable Bluetooth")
            showDenied()
        } catch (e: SecurityException) {
            Timber.w(e, "Not allowed to ask for Bluetooth")
            showDenied()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replies to other request codes are left to the superclass alone.
        if (requestCode != REQUEST_ENABLE_BLUETOOTH) return
        // The adapter is checked as well, so Bluetooth that is on despite another result code
        // still closes the screen.
        if (resultCode == Activity.RESULT_OK || bluetoothAdapter?.isEnabled == true) {
            Timber.d("Bluetooth turned on")
            finish()
        } else {
            showDenied()
        }
    }

    private fun showDenied() {
        Snackbar.make(findViewById<View>(R.id.enable_bluetooth_layout), R.string.enable_bluetooth_denied, Snackbar.LENGTH_LONG).show()
    }

    companion object {
        private const val REQUEST_ENABLE_BLUETOOTH = 1002
    }
}
