/*
 * Starts a StandInDevice, remembers it as a known device and launches ConnectActivity, which is
 * expected to start the project list once the link is up, or the app-update screen for a newer
 * device API version. Other tests check that heartbeats continue over an open link and that a
 * silent device makes the app unbind its service. They also check that the handler's RemoteClient
 * fetches a file intact and reports a send the device lacks space for.
 */
package com.brirevik.spire.remote

import android.app.Activity
import com.brirevik.spire.Host
import com.brirevik.spire.connection.ui.AppUpdateNeededActivity
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.project.ui.ProjectListActivity
import device.StandInDevice
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * ConnectActivity finds a device set up before (mDNS), connects to it (handshake, version, heartbeat,
 * events) and moves on to the project list; the link's files and its loss.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceLinkTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    private lateinit var service: SpireRemoteService

    @After
    fun stopDevice() {
        device.stop()
    }

    /** Starts the device and ConnectActivity; returns the screen ConnectActivity opens next. */
    private fun connect(options: StandInDevice.Options = StandInDevice.Options()): String? {
        device = StandInDevice(options).apply { start() }
        Host.rememberDevice(app, device)
        service = Host.phone(app)
        val activity: Activity = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()
        var next: String? = null
        // Polls Robolectric's record of started activities for up to 30 s and returns the first
        // one's class name, or null if none started.
        Host.waitFor(30.0) { next = shadowOf(activity).nextStartedActivity?.component?.className; next != null }
        return next
    }

    /**
     * Reads the handler's private spireRemote field by reflection, so the file calls use the
     * client the connection set up.
     */
    private fun remoteClient(): RemoteClient = SpireRemoteConnectionHandler::class.java.getDeclaredField("spireRemote")
        .apply { isAccessible = true }.get(service.connectionHandler) as RemoteClient

    @Test
    fun connectsAndTheHeartbeatKeepsTheLink() {
        assertEquals(ProjectListActivity::class.java.name, connect())
        val heartbeats = device.receivedHeaders().count { it == "/heartbeat" }

        // A condition that never holds makes waitFor a 6 s pause, over which the service must stay
        // bound and at least three more heartbeats must arrive.
        Host.waitFor(6.0) { false }
        assertTrue(shadowOf(app).unboundServiceConnections.isEmpty())
        assertTrue(device.receivedHeaders().count { it == "/heartbeat" } >= heartbeats + 3)
    }

    @Test
    fun silenceDisconnects() {
        connect()
        device.stop()
        assertTrue(Host.waitFor(15.0) { shadowOf(app).unboundServiceConnections.isNotEmpty() })
    }

    @Test
    fun anApiVersionMismatchAsksForAnAppUpdate() {
        val newerDevice = StandInDevice.Options().apply { apiVersion = "25.0" }
        assertEquals(AppUpdateNeededActivity::class.java.name, connect(newerDevice))
    }

    @Test
    fun aFileComesBackByteForByte() {
        connect()
        // A repeating pattern rather than zeros, so a misplaced or dropped chunk of the 300 000
        // bytes changes the compared bytes.
        val bytes = ByteArray(300_000) { (it * 31 % 251).toByte() }
        device.putFile("files/take.wav", bytes)
        var received: File? = null
        remoteClient().getFile("files/take.wav", File(app.cacheDir, "take.wav"), null, { file, _ -> received = file }, null)

        assertTrue(Host.waitFor(20.0) { received != null })
        assertArrayEquals(bytes, received!!.readBytes())
    }

    @Test
    fun aSendReportsLowDiskSpace() {
        connect()
        // 1 000 bytes free against a 5 000-byte file; the failure callback is expected with error
        // code 7.
        device.setStorageAvailable(1_000)
        val file = File(app.cacheDir, "update.raucb").apply { writeBytes(ByteArray(5_000)) }
        var error: SpireRemoteTaskError? = null
        remoteClient().startDownload(file, {}, {}, { error = it }, {})

        assertTrue(Host.waitFor(20.0) { error != null })
        assertEquals(7, error!!.errorCode)
    }
}
