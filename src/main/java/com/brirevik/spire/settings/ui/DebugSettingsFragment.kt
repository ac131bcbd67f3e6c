/*
 * Builds the developer settings from XML and wires each entry to PinkNoiseMatchViewModel, which is
 * obtained in onAttach so it exists before onCreatePreferences runs. Plain flag switches are saved
 * by the preference library itself. The LeakCanary switch also notifies the view model, the
 * firmware switch mirrors a stream held in memory, and the pink noise switch shows only what the
 * view model reports. Two click entries send debug actions, and the view model's alert messages
 * appear as toasts.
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
import com.brirevik.spire.p.presenter.PinkNoiseMatchViewModel
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * Developer settings (res/xml/settings_debug.xml): the flags devicesettings/DebugSettings reads
 * (default shared preferences, keyed by their string resources), the in-memory firmware update
 * switch (NonPersistentSettings) and the device's debug commands (PinkNoiseMatchViewModel).
 */
class DebugSettingsFragment : PreferenceFragmentCompat() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    private lateinit var viewModel: PinkNoiseMatchViewModel

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
        viewModel = ViewModelProvider(this, viewModelFactory).get(PinkNoiseMatchViewModel::class.java)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_debug, rootKey)

        preference(R.string.debug_preference_leakcanary_enabled_key).setOnPreferenceChangeListener { _, newValue ->
            viewModel.setLeakCanaryEnabled(newValue as Boolean)
            true
        }

        val firmwareUpdates = preference(R.string.settings_debug_firmware_updates_key) as SwitchPreferenceCompat
        val firmwareUpdatesEnabled = viewModel.mutableNonNonPersistentSettingsHolder.nonPersistentBooleanStream
        // Read once when the screen is built; later changes to the stream made elsewhere do not
        // move the switch.
        firmwareUpdates.isChecked = firmwareUpdatesEnabled.value
        firmwareUpdates.setOnPreferenceChangeListener { _, newValue ->
            firmwareUpdatesEnabled.value = newValue as Boolean
            true
        }

        val pinkNoiseMatch = preference(R.string.settings_debug_pink_noise_match_key) as SwitchPreferenceCompat
        pinkNoiseMatch.setOnPreferenceChangeListener { _, _ ->
            // The switch follows the device's feature flags.
            viewModel.togglePinkNoiseMatch()
            // Returning false rejects the tapped value, so the switch moves only when
            // isPinkNoiseMatchEQEnabled changes, and a null value shows as off.
            false
        }
        viewModel.isPinkNoiseMatchEQEnabled.observe(this, Observer { pinkNoiseMatch.isChecked = it == true })

        preference(R.string.settings_debug_remote_debug_mode_key).setOnPreferenceClickListener {
            viewModel.enableRemoteDebugMode()
            true
        }
        preference(R.string.settings_debug_restart_firmware_key).setOnPreferenceClickListener {
            viewModel.restartFirmware()
            true
        }

        // Null alerts are skipped, so clearing the message shows nothing.
        viewModel.alert.observe(this, Observer { message ->
            if (message != null) Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Throws if the key is missing from settings_debug.xml.
     */
    private fun preference(key: Int): Preference = findPreference(getString(key))!!
}
