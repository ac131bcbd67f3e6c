/*
 * Shows the recorder's settings from XML and reflects the Controller view model's LiveData. The
 * info summary is filled once from the serial number and firmware version. The automatic
 * power-down switch sends changes to the device and is enabled only while connected. Connection,
 * battery level and charge status are kept in fields because a single battery summary combines all
 * three, so each observer stores its value and then redraws through showBattery. Errors from the
 * controller appear as toasts.
 */
package com.brirevik.spire.settings.ui

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.brirevik.spire.R
import com.brirevik.spire.p.presenter.Controller
import com.brirevik.spire.remote.data.BatteryChargeStatus
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * The device's settings (res/xml/settings_spire_device.xml): the recorder, its battery as its
 * events report it, and its automatic power-down, changed on the device through Controller.
 */
class SpireDeviceSettingsFragment : PreferenceFragmentCompat() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: Controller

    /**
     * These hold the last values from the observers; a null level and an UNKNOWN status mean
     * nothing has been reported yet.
     */
    private var batteryLevel: Int? = null
    private var batteryStatus: BatteryChargeStatus = BatteryChargeStatus.UNKNOWN
    private var connected = false

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        viewModel = ViewModelProvider(this, viewModelFactory).get(Controller::class.java)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_spire_device, rootKey)

        val info = preference(R.string.settings_spire_device_info_key)
        val serialNumber = viewModel.deviceSerialNumber
        // Without a serial number the info shows the none text; with one, a missing firmware
        // version is shown as an empty string.
        info.summary = if (serialNumber == null) getString(R.string.settings_spire_device_info_none)
            else getString(R.string.settings_spire_device_info_summary, serialNumber, viewModel.deviceFirmwareVersion ?: "")

        val autoPowerDown = preference(R.string.settings_spire_device_preference_auto_powerdown_key) as SwitchPreferenceCompat
        autoPowerDown.setOnPreferenceChangeListener { _, newValue ->
            // The switch follows the device: it changes when the device has taken the new value.
            viewModel.setAutomaticPowerDownEnabled(newValue as Boolean)
            // Returning false keeps the old state; automaticPowerDownEnabled then sets the switch,
            // with null counting as off.
            false
        }

        viewModel.automaticPowerDownEnabled.observe(this, Observer { autoPowerDown.isChecked = it == true })
        viewModel.isConnected.observe(this, Observer {
            connected = it == true
            // The switch can be changed only while connected, and a null connection value counts
            // as disconnected.
            autoPowerDown.isEnabled = connected
            showBattery()
        })
        viewModel.batteryLevel.observe(this, Observer { batteryLevel = it; showBattery() })
        viewModel.batteryStatus.observe(this, Observer { batteryStatus = it ?: BatteryChargeStatus.UNKNOWN; showBattery() })
        viewModel.error.observe(this, Observer { message ->
            if (message != null) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * The level stays 0 until the device's first /hardware/status; the charge status may come
     * earlier (state updates, /hardware/batteryStatus).
     */
    private fun showBattery() {
        val level = batteryLevel ?: 0
        val battery = preference(R.string.settings_spire_device_battery_key)
        // Order matters: being disconnected overrides any stored battery data. For example,
        // connected with level 80 and PLUGGED_IN_CHARGING gives the battery summary with 80 and
        // the charging text. A level of null or 0 with BATTERY_LOW_CHARGE gives only the
        // low-charge text. A level of 0 with UNKNOWN gives the unknown text.
        battery.summary = when {
            !connected -> getString(R.string.settings_spire_device_not_connected)
            level > 0 -> getString(R.string.settings_spire_device_battery_summary, level, getString(chargeStatusText(batteryStatus)))
            batteryStatus != BatteryChargeStatus.UNKNOWN -> getString(chargeStatusText(batteryStatus))
            else -> getString(R.string.settings_spire_device_battery_unknown)
        }
    }

    /**
     * Maps every BatteryChargeStatus constant to its label; because this when is exhaustive, any
     * new constant must be added here.
     */
    private fun chargeStatusText(status: BatteryChargeStatus) = when (status) {
        BatteryChargeStatus.UNKNOWN -> R.string.settings_battery_unknown
        BatteryChargeStatus.PLUGGED_IN_FULLY_CHARGED -> R.string.settings_battery_plugged_in_fully_charged
        BatteryChargeStatus.PLUGGED_IN_CHARGING -> R.string.settings_battery_plugged_in_charging
        BatteryChargeStatus.BATTERY_HIGH_CHARGE -> R.string.settings_battery_high_charge
        BatteryChargeStatus.BATTERY_MEDIUM_CHARGE -> R.string.settings_battery_medium_charge
        BatteryChargeStatus.BATTERY_LOW_CHARGE -> R.string.settings_battery_low_charge
    }

    private fun preference(key: Int): Preference = findPreference(getString(key))!!
}
