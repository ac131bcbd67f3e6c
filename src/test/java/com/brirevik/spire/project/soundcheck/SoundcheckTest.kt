/*
 * Drives a soundcheck from the RECORD page's view model against a StandInDevice and checks the
 * track icon the device stores in the project's metadata. The test turns input monitoring on and
 * starts the soundcheck. It then clicks through the dialogs the record fragment shows as child
 * fragments, each found by its tag, and polls the device's metadata until the expected icon
 * appears on the second track.
 */
package com.brirevik.spire.project.soundcheck

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.factory.RecordViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.record.RecordFragment
import device.StandInDevice
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Soundcheck and instrument ID from the RECORD page on a connected stand-in device. */
@RunWith(RobolectricTestRunner::class)
class SoundcheckTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built with the class so stopDevice can always reach it; start() is called inside the test.
     */
    private val device = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") })
    private var opened: Host.OpenedProject? = null

    @After
    fun stopDevice() {
        opened?.close()
        device.stop()
    }

    @Test
    fun aSoundcheckCompletesAndSetsTheTrackIcon() {
        device.start()
        val id = device.projectIds().single()
        opened = Host.openProject(app, device, id)
        val activity = opened!!.activity
        val record = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        val viewModel = ViewModelProvider(record, record.viewModelFactory)[RecordViewModel::class.java]
        // Null until the project has a second track, since optJSONObject yields null for a missing
        // index; the icons are looked for on index 1.
        fun icon() = JSONObject(device.projectMetadata(id)).getJSONArray("tracks").optJSONObject(1)?.optString("icon_image_name")
        // Retries for up to 10 s until the tagged dialog fragment is showing, the view is found in
        // its dialog and performClick reports a handled click, so a dialog still opening is waited
        // for rather than failing.
        fun tap(tag: String, view: Int) = Host.waitFor(10.0) {
            (record.childFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.findViewById<View>(view)?.performClick() == true }

        // The built-in mic goes onto a new track (track 2), then its soundcheck runs and completes.
        assertTrue(Host.waitFor(10.0) { viewModel.buttonsEnabled.value == true })
        viewModel.onInputPressed()
        assertTrue(Host.waitFor(10.0) { viewModel.inputMonitoringEnabled.value == true })
        viewModel.onSoundcheckPressed()
        // The header reaching the device shows the soundcheck really started before its done
        // button is pressed.
        assertTrue(Host.waitFor(10.0) { "/audio/startSoundCheck" in device.receivedHeaders() })
        assertTrue(tap("SoundcheckFragment", R.id.soundcheck_done_button))
        // The device identifies a voice: the track shows the microphone.
        assertTrue(Host.waitFor(10.0) { icon() == "trackicon-microphone" })
        // A correction in the instrument ID: the next icon (acoustic guitar) reaches the track.
        assertTrue(tap("InstrumentIdFragment", R.id.instrument_id_correction_button_1))
        assertTrue(tap("SelectTrackIconFragment", R.id.trackicon_select_next_button))
        assertTrue(tap("SelectTrackIconFragment", R.id.trackicon_select_done_button))
        assertTrue(Host.waitFor(10.0) { icon() == "trackicon-acoustic_guitar" })
    }
}
