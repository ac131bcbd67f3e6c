package com.brirevik.spire.firmware

import android.app.Activity
import android.content.Intent
import android.view.View
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.firmware.ui.FirmwareDownloadActivity
import com.brirevik.spire.firmware.ui.FirmwareTransferAndInstallActivity
import com.brirevik.spire.firmware.ui.FirmwareUpdateNeededActivity
import com.brirevik.spire.firmware.util.calculateSha1
import com.brirevik.spire.project.ui.ProjectListActivity
import device.StandInDevice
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import servers.StandInServers
import java.io.File

/**
 * The stand-in firmware server holds a mandatory firmware newer than the connected device's:
 * ConnectActivity offers it, the phone downloads it (its SHA-1 checked), sends it to the device
 * and has the device install it.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareUpdateTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var servers: StandInServers
    private lateinit var device: StandInDevice
    private lateinit var fileName: String
    private var connect: ActivityController<ConnectActivity>? = null

    @Before
    fun start() {
        // A phone, not a test build: the app checks the downloaded file's SHA-1 (it skips that under Robolectric's fingerprint).
        ShadowBuild.setFingerprint("brirevik/phone/phone:15/AP3A/1:user/release-keys")
        servers = StandInServers.start()
        device = StandInDevice(StandInDevice.Options()).apply { start() }
        fileName = servers.publishNewerFirmware(device, true, 300_000)
        Host.rememberDevice(app, device)
        Host.phone(app)
    }

    @After
    fun stop() {
        // The connect screen would look for the recorder again after it is gone (as after an install).
        connect?.pause()?.stop()?.destroy()
        device.stop()
        servers.close()
    }

    /** The screen [activity] opens next (within [seconds]), started; null if none. */
    private fun next(activity: Activity, seconds: Double = 30.0): ActivityController<out Activity>? {
        var intent: Intent? = null
        Host.waitFor(seconds) { intent = shadowOf(activity).nextStartedActivity; intent != null }
        return intent?.let {
            Robolectric.buildActivity(Class.forName(it.component!!.className).asSubclass(Activity::class.java), it).setup()
        }
    }

    /** Connects, is offered the update and asks for it: returns the download screen. */
    private fun askForTheUpdate(beforeAsking: () -> Unit = {}): Activity {
        val offer = next(Robolectric.buildActivity(ConnectActivity::class.java).setup().also { connect = it }.get())!!.get()
        assertTrue(offer is FirmwareUpdateNeededActivity)
        val update = offer.findViewById<View>(R.id.firmware_update_button)
        assertTrue(Host.waitFor(20.0) { update.isShown })
        beforeAsking()
        update.performClick()
        val download = next(offer)!!.get()
        assertTrue(download is FirmwareDownloadActivity)
        return download
    }

    @Test
    fun aNewerMandatoryFirmwareIsDownloadedTransferredAndInstalled() {
        val download = askForTheUpdate()
        assertTrue(Host.waitFor(30.0) { download.isFinishing })
        val file = File(app.filesDir, fileName)
        assertEquals(sha1(StandInServers.bundle("24.8.1", 300_000)), file.calculateSha1())

        val transfer = Robolectric.buildActivity(FirmwareTransferAndInstallActivity::class.java).setup().get()
        val done = transfer.findViewById<View>(R.id.firmware_transfer_done_button)
        assertTrue(Host.waitFor(60.0) { done.isShown })
        assertEquals("24.8.1", device.firmwareVersion())
        // The recorder restarts into it: the connect screen finds it again, with nothing left to offer.
        assertTrue(Host.waitFor(30.0) { generateSequence { shadowOf(connect!!.get()).nextStartedActivity }
            .any { it.component?.className == ProjectListActivity::class.java.name } })
    }

    @Test
    fun aFileThatDoesNotMatchItsChecksumIsRefused() {
        // The file changes on the server after the phone read its metadata.
        askForTheUpdate { servers.firmware.replaceFile(fileName, ByteArray(300_000) { 7 }) }

        // The download ends in the error dialog (which leads back to the offer), the file deleted.
        assertTrue(Host.waitFor(30.0) { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertTrue(servers.firmware.downloads() >= 1)
        assertFalse(File(app.filesDir, fileName).exists())
        assertEquals("24.8.0", device.firmwareVersion())
    }

    private fun sha1(bytes: ByteArray) = java.security.MessageDigest.getInstance("SHA-1").digest(bytes)
        .joinToString("") { "%02x".format(it) }
}
