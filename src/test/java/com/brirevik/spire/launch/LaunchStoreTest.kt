package com.brirevik.spire.launch

import com.brirevik.spire.R
import com.brirevik.spire.devices.state.DeviceStatus
import com.brirevik.spire.json.MoshiProvider
import com.brirevik.spire.launch.di.LaunchStore
import com.brirevik.spire.prefs.AppSettings
import com.brirevik.spire.remote.devices.SpireDeviceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.app.Application
import android.content.Context

// SpireApplication is not in the build yet (README): a plain Application hosts these settings.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LaunchStoreTest {

    private val context = RuntimeEnvironment.getApplication()
    private val preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE)
    private val moshi = MoshiProvider.moshi

    /** A new AppSettings reads the flags as the next start of the app does. */
    private fun nextStart() = AppSettings(context, preferences, moshi)

    @Test
    fun firstRunNeedsTheEulaAndAcceptingItStartsTheFirstRun() {
        val firstStart = nextStart()
        assertFalse(firstStart.isSetupComplete)
        assertFalse(firstStart.isInFirstRun)

        LaunchStore(firstStart).acceptEula()

        val secondStart = nextStart()
        assertTrue(secondStart.isSetupComplete)
        assertTrue(secondStart.isInFirstRun)
        assertEquals(LaunchStore.EULA_VERSION, secondStart.acceptedEulaVersion)

        LaunchStore(secondStart).finishFirstRun()
        assertFalse(nextStart().isInFirstRun)
    }

    @Test
    fun noPairedDeviceIsReportedAsDisconnected() {
        val status = DeviceStatus(nextStart(), SpireDeviceStore(preferences, moshi))
        assertTrue(status.isConfigured)
        assertTrue(status.isDeviceDisconnected)
    }
}
