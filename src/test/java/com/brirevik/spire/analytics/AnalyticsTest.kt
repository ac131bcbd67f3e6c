/*
 * Robolectric tests of analytics opt-in. Each test starts a StandInDevice and drives the app
 * through its real screens. It toggles the analytics preference on the settings screen, then reads
 * what was tracked from the Mixpanel instance and from Facebook's AppEventsLogger. The started
 * device is kept in the device field, so stopDevice can stop it and reset both event stores, which
 * keeps one test's events out of the next. Each tapAnalyticsSwitch call flips the stored setting,
 * and the tests assume it starts off, so successive calls alternate between opting in and opting
 * out.
 */
package com.brirevik.spire.analytics

import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import androidx.recyclerview.widget.RecyclerView
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.analytics.ui.GenreSelectionActivity
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.factory.ShareViewModel
import com.brirevik.spire.launch.ui.LaunchActivity
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.record.RecordFragment
import com.brirevik.spire.settings.ui.SettingsActivity
import com.brirevik.spire.share.ShareOption
import com.brirevik.spire.sharing.state.ShareState
import com.facebook.appevents.AppEventsLogger
import com.mixpanel.android.mpmetrics.MixpanelAPI
import device.StandInDevice
import host.HostRobolectricDetector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Analytics opt-in (the settings screen), what reaches the Mixpanel stand-in, and the genre screen it leads to. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until a test starts a device, so teardown skips stopping it when setup failed early.
     */
    private var device: StandInDevice? = null

    @After
    fun stopDevice() {
        device?.stop()
        // Both event stores are cleared here, because they would otherwise keep events across
        // tests.
        MixpanelAPI.resetAllInstances()
        AppEventsLogger.clearLoggedEvents()
    }

    /** The app as on a phone, connected to a device holding "Morning demo". */
    private fun connect(): StandInDevice {
        // The fingerprint is set before the device or any screen starts.
        HostRobolectricDetector.phoneFingerprint = "brirevik/standin/phone:15/AP3A/1:user/release-keys"
        val d = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") }).apply { start() }
        device = d
        Host.rememberDevice(app, d)
        Host.phone(app)
        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()
        // Any started next activity counts as the connection having succeeded; the wait allows up
        // to 30 seconds.
        assertTrue(Host.waitFor(30.0) { shadowOf(connect).nextStartedActivity != null })
        return d
    }

    /** Flips the analytics switch on the app's settings screen, as the user does. */
    private fun tapAnalyticsSwitch() {
        // A fresh settings screen is built on every call. The toggle lands in stored preferences,
        // so a second call turns analytics back off.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat
        // The !! fails the test outright if the preference key is not on the screen.
        fragment.findPreference<TwoStatePreference>(app.getString(R.string.analytics_enabled_preference_key))!!.performClick()
    }

    /**
     * Only the names of the tracked events are kept, in the order they were tracked.
     */
    private fun events() = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").trackedEvents.map { it.name }

    @Test
    fun aRecordingSendsItsEventOnlyWhileOptedIn() {
        val d = connect()
        val id = d.projectIds().first()
        d.recordTakeOnDevice(id, 0.2)
        // The condition never holds, so this just lets 2 seconds pass, giving a stray event time
        // to arrive before the emptiness checks.
        Host.waitFor(2.0) { false }
        assertEquals(emptyList<String>(), events())
        assertEquals(emptyList<String>(), AppEventsLogger.getLoggedEvents())

        // After opting in, the same recording on the device must produce its event within 10
        // seconds.
        tapAnalyticsSwitch()
        d.recordTakeOnDevice(id, 0.2)
        assertTrue(Host.waitFor(10.0) { "Hardware recording finished" in events() })

        tapAnalyticsSwitch()
        // The count taken right after opting out is the baseline; the next recording must not
        // raise it.
        val sent = events().size
        d.recordTakeOnDevice(id, 0.2)
        Host.waitFor(2.0) { false }
        assertEquals(sent, events().size)
    }

    @Test
    fun aStoppedRecordingAndASharedMixSendTheirEventsOnlyWhileOptedIn() {
        HostRobolectricDetector.phoneFingerprint = "brirevik/standin/phone:15/AP3A/1:user/release-keys"
        // This is the same device setup as connect, but the project is opened directly through
        // Host.openProject instead of via the connect screen.
        val d = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") }).apply { start() }
        device = d
        val opened = Host.openProject(app, d, d.projectIds().single())
        val activity = opened.activity
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        // The RecordFragment's factory with the activity as owner yields the activity-scoped
        // ShareViewModel, which is the one the record screen shares through.
        val share = ViewModelProvider(activity, fragment.viewModelFactory)[ShareViewModel::class.java]
        val record = activity.findViewById<View>(R.id.transport_button_record)
        // Choosing an input is what lets the record button become enabled.
        activity.findViewById<View>(R.id.record_input_controls_input).performClick()
        assertTrue(Host.waitFor(10.0) { record.isEnabled })
        val shared = mutableListOf<ShareState>()
        // Every share state is collected, so each share can be detected by the list growing.
        share.shareState.observeForever { shared += it }
        // The helper records for about half a second, stops, shares the mix, and waits for one new
        // share state. The before snapshot makes only this share's states count.
        fun recordThenShareTheMix() {
            record.performClick()
            assertTrue(Host.waitFor(10.0) { d.transportState() == "recording" })
            Host.waitFor(0.5) { false }
            record.performClick()
            assertTrue(Host.waitFor(10.0) { d.transportState() == "stopped" })
            val before = shared.size
            assertTrue(share.selectShareOption(ShareOption.ShareMix))
            assertTrue(Host.waitFor(60.0) { shared.size > before })
        }
        // The finally block closes the opened project even when an assertion fails.
        try {
            recordThenShareTheMix()
            Host.waitFor(1.0) { false }
            assertEquals(emptyList<String>(), events())

            tapAnalyticsSwitch()
            recordThenShareTheMix()
            assertTrue(Host.waitFor(5.0) { events().containsAll(listOf("Finished recording", "Share completed")) })
            val sent = MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").trackedEvents
            // Besides the event names, their properties must carry the stopped outcome and the
            // successful share status.
            assertEquals("Stopped", sent.single { it.name == "Finished recording" }.properties["Recording outcome"])
            assertEquals("Successful", sent.single { it.name == "Share completed" }.properties["Process status"])
        } finally {
            opened.close()
        }
    }

    @Test
    fun theGenreChoiceIsStoredAndRoutesOn() {
        connect()
        // Before opting in, the router sends the user straight to ProjectActivity.
        val router = Robolectric.buildActivity(LaunchActivity::class.java).setup().get().router
        assertEquals(ProjectActivity::class.java.name, router.projectScreen().component!!.className)
        tapAnalyticsSwitch()

        val genres = Robolectric.buildActivity(GenreSelectionActivity::class.java, router.projectScreen()).setup().get()
        val list = genres.findViewById<RecyclerView>(R.id.activity_genre_list)
        // The RecyclerView creates its view holders only after a measure and layout pass. Without
        // it, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // The checkboxes of the first two genres in the list are ticked.
        listOf(0, 1).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.view_genre_checkbox).performClick() }
        genres.findViewById<android.view.View>(R.id.activity_genre_done).performClick()

        // The choice is read back through a new AppSettings built from the app's own providers, so
        // it must be persisted, in list order.
        assertEquals(listOf("Rock", "Pop"), AppSettings(app, AppModule.provideSharedPreferences(app), AppModule.provideMoshi()).userSelectedGenres)
        assertEquals(ProjectActivity::class.java.name, shadowOf(genres).nextStartedActivity.component!!.className)
        assertTrue(genres.isFinishing)
        // After the genres are chosen, the router still leads to ProjectActivity.
        assertEquals(ProjectActivity::class.java.name, router.projectScreen().component!!.className)
        assertTrue("Genres selected" in events())
    }
}
