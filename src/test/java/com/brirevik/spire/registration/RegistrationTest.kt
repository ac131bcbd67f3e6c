/*
 * Runs RegistrationActivity against the registration server from StandInServers for a device
 * already stored as the last one connected. Each test fills the first name and e-mail fields and
 * taps register, then checks both sides: what the server recorded under the device's serial, and
 * whether SpireDeviceStore marks the device's id as registered. One address is accepted and the
 * activity finishes; the other is refused and retried, and it leaves the screen open with the
 * refusal shown.
 */
package com.brirevik.spire.registration

import android.widget.EditText
import android.widget.TextView
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.firmware.data.SpireDeviceVersionInfo
import com.brirevik.spire.registration.ui.RegistrationActivity
import com.brirevik.spire.remote.data.MachineVersion
import com.brirevik.spire.remote.data.SpireDeviceInformation
import com.brirevik.spire.remote.devices.SpireDeviceStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.StandInServers

/**
 * A device just connected and not registered yet: RegistrationActivity registers it with the user's
 * name and e-mail on the stand-in registration server, and shows the server's refusal after the
 * controller's retries.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers
    private lateinit var store: SpireDeviceStore
    /**
     * Its first value is the id the store is queried with, and its third is the serial the server
     * files the registration under.
     */
    private val device = SpireDeviceInformation("standin-1", "", "SPR-1001",
        SpireDeviceVersionInfo("24.8.0", "24.8", false, 0), MachineVersion.parse("gamut-r1")!!)

    @Before
    fun start() {
        servers = StandInServers.start()
        // Opened on the preferences file named by the app_name string; the tests expect the
        // activity to find the device stored here and to record the registration in it.
        store = SpireDeviceStore(app.getSharedPreferences(app.getString(R.string.app_name), 0), AppModule.provideMoshi())
        store.lastConnectedPairedSpireDevice = device
        Host.phone(app)
    }

    @After
    fun stop() {
        servers.close()
    }

    /** Fills the form as the user would and taps register; returns the screen. */
    private fun register(name: String, email: String): RegistrationActivity {
        val activity = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.registration_first_name).setText(name)
        activity.findViewById<EditText>(R.id.registration_email).setText(email)
        activity.findViewById<TextView>(R.id.registration_register).performClick()
        return activity
    }

    @Test
    fun registersTheDeviceWithNameAndEmail() {
        val activity = register("Ada", "ada@brirevik.com")

        assertTrue(Host.waitFor(20.0) { activity.isFinishing })
        val registration = servers.registration.registration("SPR-1001")
        assertEquals("Ada", registration.firstName)
        assertEquals("ada@brirevik.com", registration.email)
        assertTrue(store.isRegistered("standin-1"))
    }

    @Test
    fun retriesThenShowsTheServersRefusal() {
        val activity = register("Ada", "ada@example.com")
        val status = activity.findViewById<TextView>(R.id.registration_status)

        assertTrue(Host.waitFor(20.0) { status.text.contains("can't receive mail") })
        // Four requests in all: the first attempt and three retries before the refusal is shown.
        assertEquals(4, servers.registration.requests())
        assertFalse(activity.isFinishing)
        assertFalse(store.isRegistered("standin-1"))
    }
}
