package com.brirevik.spire.project

import android.content.Intent
import android.net.Uri
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.project.ui.ProjectListActivity
import device.StandInDevice
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.ZipInputStream

/**
 * The project list's diagnostics export with the recorder connected. Alone in its class: the app's
 * log goes to the files folder of the first app that logs in a test JVM.
 */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsExportTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The zip's entries by name, each as text (a zip inside it as its own entries' text). */
    private fun entries(bytes: ByteArray): Map<String, String> {
        val entries = mutableMapOf<String, String>()
        ZipInputStream(bytes.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val content = zip.readBytes()
                if (entry.name.endsWith(".zip")) entries += entries(content) else entries[entry.name] = String(content)
            }
        }
        return entries
    }

    @Test
    fun theSharedFileHoldsTheRecordersDiagnosticsAndThePhonesLog() {
        val device = StandInDevice(StandInDevice.Options()).apply { start() }
        val connect = Robolectric.buildActivity(ConnectActivity::class.java)
        try {
            Host.rememberDevice(app, device)
            Host.phone(app)
            connect.setup()
            assertTrue(Host.waitFor(30.0) { shadowOf(connect.get()).nextStartedActivity != null })
            val list = Robolectric.buildActivity(ProjectListActivity::class.java).setup().get()
            val session = ViewModelProvider(list, list.viewModelFactory)[ProjectSession::class.java]
            assertTrue(Host.waitFor(20.0) { session.isRemoteConnected })
            // An earlier failure on the recorder (it could not gather its diagnostics) does not
            // end this export.
            device.publish("/diagnostics/readyForTransfer", "{\"success\":false}")
            assertTrue(Host.waitFor(10.0) { device.logLines().any { it.contains("<- /ui/showDefaultViewForCurrentAudioEngineMode") } })

            list.findViewById<Button>(R.id.project_list_diagnostics_button).performClick()
            var chooser: Intent? = null
            assertTrue(Host.waitFor(30.0) { chooser = shadowOf(list).nextStartedActivity; chooser != null })
            val uri = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            val shared = entries(File(app.filesDir, "share/${uri.lastPathSegment}").readBytes())

            assertTrue(shared.keys.toString(), shared.any { (name, text) ->
                name.startsWith("diagnostics-") && text.contains("serial number: ${device.serialNumber()}") })
            assertTrue(shared.keys.toString(), shared["spire.log"].orEmpty().contains("handling spire remote connection state"))
        } finally {
            connect.pause().stop().destroy()
            device.stop()
        }
    }
}
