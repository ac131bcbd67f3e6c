package com.brirevik.spire.ui

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.audio.data.LevelMeterData
import com.brirevik.spire.factory.TransportViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.TransportControlsFragment
import com.brirevik.spire.project.ui.record.RecordFragment
import com.brirevik.spire.common.ui.KeyboardAwareEditText
import device.StandInDevice
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The project screen's RECORD page on the stand-in device: the project is opened from the list as a
 * user does; arming from the input button, recording onto the armed track, the input meters.
 */
@RunWith(RobolectricTestRunner::class)
class RecordPageTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    private lateinit var activity: ProjectActivity
    private lateinit var transport: TransportViewModel
    private lateinit var projectId: String

    @Before
    fun openProject() {
        device = StandInDevice(StandInDevice.Options()).apply { start() }
        projectId = device.createProject("Song")
        opened = Host.openProject(app, device, projectId)
        activity = opened!!.activity
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TransportControlsFragment>().single()
        transport = ViewModelProvider(fragment, fragment.viewModelFactory).get(TransportViewModel::class.java)
        assertTrue("the RECORD page is shown", Host.waitFor(10.0) {
            activity.supportFragmentManager.fragments.any { it is RecordFragment && it.isResumed } && view(R.id.notes_edit_text).isShown
        })
    }

    private var opened: Host.OpenedProject? = null

    @After
    fun stopDevice() {
        opened?.close()
        device.stop()
    }

    private fun view(id: Int): View = activity.findViewById(id)

    /** Arms the shown input (the Spire mic) onto a new track with the page's input button. */
    private fun armFromInputButton() {
        assertFalse("nothing armed: no recording", view(R.id.transport_button_record).isEnabled)
        view(R.id.record_input_controls_input).performClick()
        assertTrue("the device's armed input reaches the transport", Host.waitFor(10.0) {
            device.receivedHeaders().contains("/transport/armInputs") && view(R.id.transport_button_record).isEnabled
        })
    }

    @Test
    fun recordingOnTheArmedTrackReachesTheDeviceAndThePageFollows() {
        val monitoring = view(R.id.record_input_controls_monitoring)
        assertFalse("monitoring needs an armed input", monitoring.isEnabled)
        armFromInputButton()
        assertTrue(Host.waitFor(10.0) { monitoring.isEnabled })

        monitoring.performClick()
        assertTrue(Host.waitFor(10.0) { device.receivedHeaders().contains("/audio/setMonitoringInput") })

        val before = JSONObject(device.projectMetadata(projectId)).optDouble("duration", 0.0)
        view(R.id.transport_button_record).performClick()
        assertTrue(Host.waitFor(10.0) { device.transportState() == "recording" })
        assertTrue("no input change while recording", Host.waitFor(5.0) { !view(R.id.record_input_controls_input).isClickable })
        Host.waitFor(1.0) { false }
        view(R.id.transport_button_record).performClick()
        assertTrue(Host.waitFor(10.0) { device.transportState() == "stopped" && view(R.id.record_input_controls_input).isClickable })
        assertTrue("the take lengthens the project", JSONObject(device.projectMetadata(projectId)).optDouble("duration", 0.0) > before)
    }

    @Test
    fun theMetersMoveWithTheDevicesInputLevels() {
        val readings = mutableListOf<LevelMeterData>()
        transport.levelMeterData().observeForever { readings += it }
        armFromInputButton()
        // The stand-in's input (0.25 linear peak, swelling) is -12 dB at most and well above silence.
        assertTrue(Host.waitFor(10.0) { readings.any { it.dbLevel > -30f } })
        // A louder moment on the inputs (0.5 linear, -6 dB) raises the meter. (Robolectric runs no
        // frame loop, so the meter holds its peak: the swell alone stops raising it at its top.)
        (0..2).forEach { device.publishInputMeterLevel(0.5f, it, 0, false) }
        assertTrue("the level follows the input", Host.waitFor(5.0) { readings.any { it.dbLevel > -7f } })
        assertTrue("no clipping at this level", readings.none { it.isClipping })
    }

    @Test
    fun aNoteIsSavedOnTheDevice() {
        val notes = view(R.id.notes_edit_text) as KeyboardAwareEditText
        notes.requestFocus()
        notes.setText("Verse in D, capo 2")
        notes.clearFocus()
        // The device keeps the notes once it has handled /currentProject/saveProjectNotes.
        assertTrue(Host.waitFor(10.0) { JSONObject(device.projectMetadata(projectId)).has("notes") })
        val saved = JSONObject(device.projectMetadata(projectId)).getJSONObject("notes").getString("file_name")
        assertEquals("Verse in D, capo 2", String(device.readFile(saved)!!))
    }
}
