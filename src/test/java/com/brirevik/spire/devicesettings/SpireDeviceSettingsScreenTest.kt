/*
 * Robolectric tests of the device settings screen. openScreen starts a StandInDevice with the
 * given options and lets ConnectActivity run until it moves on to the project list. It then opens
 * SpireDeviceSettingsActivity and returns its SpireDeviceSettingsFragment. The tests poll the
 * preferences with Host.waitFor, since the device answers asynchronously. The device and the
 * connect controller are kept in fields so teardown can end both.
 */
package com.brirevik.spire.devicesettings

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreferenceCompat
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.project.ui.ProjectListActivity
import com.brirevik.spire.settings.ui.SpireDeviceSettingsActivity
import com.brirevik.spire.settings.ui.SpireDeviceSettingsFragment
import device.StandInDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The device settings screen with the app connected to the stand-in recorder (as ConnectActivity
 * connects it): the battery from the device's events, and auto power-down changed on the device.
 */
@RunWith(RobolectricTestRunner::class)
class SpireDeviceSettingsScreenTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    /**
     * The controller is kept, rather than just the activity, so teardown can drive its lifecycle
     * to destroy.
     */
    private var connect: ActivityController<ConnectActivity>? = null

    @After
    fun stopDevice() {
        // The connect screen would otherwise look for the recorder again and meet the next test's.
        connect?.pause()?.stop()?.destroy()
        device.stop()
    }

    /** Connects to a stand-in device as the app's start does, then opens the device settings screen. */
    private fun openScreen(options: StandInDevice.Options): SpireDeviceSettingsFragment {
        device = StandInDevice(options).apply { start() }
        Host.rememberDevice(app, device)
        Host.phone(app)
        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup().also { this.connect = it }.get()
        // Reaching ProjectListActivity specifically, not just any next screen, is what marks the
        // connection as made.
        assertTrue(Host.waitFor(30.0) {
            shadowOf(connect).nextStartedActivity?.component?.className == ProjectListActivity::class.java.name
        })
        val activity = Robolectric.buildActivity(SpireDeviceSettingsActivity::class.java).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.settings_container) as SpireDeviceSettingsFragment
    }

    /**
     * The key is a string resource id that is resolved first. The !! fails the test if the screen
     * lacks that preference.
     */
    private fun SpireDeviceSettingsFragment.preference(key: Int): Preference = findPreference(app.getString(key))!!

    @Test
    fun autoPowerDownIsChangedOnTheDevice() {
        val fragment = openScreen(StandInDevice.Options())
        val autoPowerDown = fragment.preference(R.string.settings_spire_device_preference_auto_powerdown_key) as SwitchPreferenceCompat
        // The switch becomes enabled only while the device is reachable (the next test shows it
        // turning disabled after the device stops).
        assertTrue(Host.waitFor(5.0) { autoPowerDown.isEnabled })
        // With default options the device starts with auto power-down off.
        assertFalse(autoPowerDown.isChecked)

        autoPowerDown.performClick()
        // The device's own state is checked before the switch, because the switch only follows the
        // device.
        assertTrue(Host.waitFor(10.0) { device.automaticPowerDownEnabled() })
        // The switch and the stored setting follow once the device has taken it.
        assertTrue(Host.waitFor(5.0) { autoPowerDown.isChecked })
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
            .getBoolean(app.getString(R.string.settings_spire_device_preference_auto_powerdown_key), false))

        // A second click turns the setting back off, on the device and then on the switch.
        autoPowerDown.performClick()
        assertTrue(Host.waitFor(10.0) { !device.automaticPowerDownEnabled() })
        assertTrue(Host.waitFor(5.0) { !autoPowerDown.isChecked })
    }

    @Test
    fun withoutTheDeviceNothingIsSentAndTheSwitchStays() {
        val fragment = openScreen(StandInDevice.Options())
        val autoPowerDown = fragment.preference(R.string.settings_spire_device_preference_auto_powerdown_key) as SwitchPreferenceCompat
        // Stopping the device mid-test is what must disable the switch, within 15 seconds.
        device.stop()
        assertTrue(Host.waitFor(15.0) { !autoPowerDown.isEnabled })

        // Clicking the disabled switch must change nothing: after half a second it is still
        // unchecked, and the device never received the power-down request.
        autoPowerDown.performClick()
        Host.waitFor(0.5) { false }
        assertFalse(autoPowerDown.isChecked)
        assertFalse(device.receivedHeaders().contains("/power/setAutomaticPowerDownEnabled"))
    }

    @Test
    fun theBatteryIsShownFromTheDevicesEvents() {
        // The device starts at 80 percent, with statusPeriodMs set to 500.
        val fragment = openScreen(StandInDevice.Options().apply { batteryLevel = 80; statusPeriodMs = 500 })
        val battery = fragment.preference(R.string.settings_spire_device_battery_key)

        // The summary joins the level, the power source and a charge band: 80 reads as high
        // charge.
        assertTrue(Host.waitFor(10.0) { battery.summary == "80% · on battery, high charge" })

        device.setBatteryLevel(15)
        // At 15 the band changes to low charge.
        assertTrue(Host.waitFor(5.0) { battery.summary == "15% · on battery, low charge" })

        device.setCharging(true)
        // Charging replaces both the on-battery wording and the charge band.
        assertTrue(Host.waitFor(5.0) { battery.summary == "15% · plugged in, charging" })
        assertEquals("15% · plugged in, charging", battery.summary)
    }
}
