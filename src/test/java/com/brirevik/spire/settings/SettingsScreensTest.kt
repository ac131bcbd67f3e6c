/*
 * Opens a settings activity, clicks one switch preference found by its string-resource key, and
 * checks that the class the app reads the setting through now reports it on. Both tests expect the
 * switch to start off.
 */
package com.brirevik.spire.settings

import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.analytics.prefs.AnalyticsSettings
import com.brirevik.spire.devicesettings.DebugSettings
import com.brirevik.spire.settings.ui.DebugSettingsActivity
import com.brirevik.spire.settings.ui.SettingsActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's settings screen and the debug settings screen store what the code reads under the
 * settings' string-resource keys.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the activity through its lifecycle, takes the PreferenceFragmentCompat in
     * settings_container, clicks the switch and pauses 0.2 s so the main looper handles the change
     * before the caller reads it.
     */
    private fun switchOn(activityClass: Class<out AppCompatActivity>, key: Int): SwitchPreferenceCompat {
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        val switch: SwitchPreferenceCompat = fragment.findPreference(app.getString(key))!!
        switch.performClick()
        Host.waitFor(0.2) { false }
        return switch
    }

    @Test
    fun theAnalyticsSwitchStoresTheOptIn() {
        assertFalse(AnalyticsSettings(app).analyticsEnabled)

        assertTrue(switchOn(SettingsActivity::class.java, R.string.analytics_enabled_preference_key).isChecked)
        assertTrue(AnalyticsSettings(app).analyticsEnabled)
    }

    @Test
    fun aDebugSwitchTurnsOnWhatDebugSettingsReads() {
        // Built before the click; the test expects this same instance to report the new value
        // afterwards.
        val debugSettings = DebugSettings(app, NonPersistentSettings())
        assertFalse(debugSettings.isMergeTracksEnabled)

        switchOn(DebugSettingsActivity::class.java, R.string.enable_merge_tracks_key)
        assertTrue(debugSettings.isMergeTracksEnabled)
    }
}
