/*
 * Builds the app settings from XML. Most entries are stored by the preference library, but the
 * cellular firmware switch is redirected to AppSettings through its own data store. The two link
 * entries open the device and debug settings activities through their intents, and the debug link
 * is hidden unless DebugNotifier reports a debug build. appSettings is injected in onAttach,
 * before onCreatePreferences reads it.
 */
package com.brirevik.spire.settings.ui

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.brirevik.spire.R
import com.brirevik.spire.common.utils.DebugNotifier
import com.brirevik.spire.prefs.AppSettings
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * The app's settings (res/xml/settings_app.xml): analytics opt-in (default shared preferences,
 * which AnalyticsSettings and AnalyticsManager read), firmware over cellular (AppSettings), and
 * the device and debug settings screens.
 */
class SettingsFragment : PreferenceFragmentCompat() {

    @Inject lateinit var appSettings: AppSettings

    override fun onAttach(context: Context) {
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_app, rootKey)

        val cellularFirmware: SwitchPreferenceCompat = findPreference(getString(R.string.preference_auto_enable_cellular_firmware_key))!!
        // With a data store attached, the switch reads and writes
        // appSettings.autoEnableCellularForFirmwareDownload instead of shared preferences; the key
        // and default value passed in are ignored.
        cellularFirmware.preferenceDataStore = object : PreferenceDataStore() {
            override fun getBoolean(key: String?, defValue: Boolean) = appSettings.autoEnableCellularForFirmwareDownload

            override fun putBoolean(key: String?, value: Boolean) {
                appSettings.autoEnableCellularForFirmwareDownload = value
            }
        }
        // Sets the shown state from AppSettings directly when the screen is built.
        cellularFirmware.isChecked = appSettings.autoEnableCellularForFirmwareDownload

        findPreference<androidx.preference.Preference>(getString(R.string.settings_spire_device_link_key))!!.intent =
            SpireDeviceSettingsActivity.createIntent(requireContext())
        // Developer settings only in debug builds.
        findPreference<androidx.preference.Preference>(getString(R.string.settings_debug_link_key))!!.apply {
            intent = DebugSettingsActivity.createIntent(requireContext())
            isVisible = DebugNotifier.isDebugBuild()
        }
    }
}
