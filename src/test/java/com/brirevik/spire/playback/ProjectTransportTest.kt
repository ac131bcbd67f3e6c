/*
 * Drives ProjectActivity's transport, undo/redo, seek, loop and metronome against a StandInDevice
 * that records every request header and keeps its own transport state, playhead and project
 * metadata. Setup starts the device with one project, opens it through Host.openProject and waits
 * until play is enabled. Each test then taps views and polls the device's state and
 * TransportViewModel until both agree. Two helpers reach private fields by reflection, the
 * RemoteClient to send arming commands and the AudioEngineControl to seek directly. Teardown
 * closes the opened project before it stops the device.
 */
package com.brirevik.spire.playback

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.audio.data.ArmInputsCommand
import com.brirevik.spire.factory.TransportViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.TransportControlsFragment
import com.brirevik.spire.remote.RemoteClient
import com.brirevik.spire.remote.SpireRemoteConnectionHandler
import com.brirevik.spire.remote.SpireRemoteService
import com.brirevik.spire.remote.data.ArmedTrack
import com.brirevik.spire.remote.data.LoopRegionValue
import com.brirevik.spire.remote.data.LoopRegionValueJsonAdapter
import com.brirevik.spire.audio.extensions.seekAndAwait
import com.brirevik.spire.audio.extensions.setLoopRegionAndSeekToStart
import com.brirevik.spire.timeline.TimelineRegion
import android.widget.SeekBar
import com.google.android.material.tabs.TabLayout
import device.StandInDevice
import org.json.JSONObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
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
 * The project screen's transport on the stand-in device: the app connects, loads a project on the
 * device (RemoteProjectControl, as the project list does), opens ProjectActivity; the transport
 * buttons send their commands and follow the device's /stateUpdate.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectTransportTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    private lateinit var service: SpireRemoteService
    private lateinit var activity: ProjectActivity
    private lateinit var viewModel: TransportViewModel

    @Before
    fun openProject() {
        // The device has to be running before a project can be created on it and before the app
        // connects.
        device = StandInDevice(StandInDevice.Options()).apply { start() }
        val projectId = device.createProject("Song")
        // Opened from the project list, as a user does: its view model loads the project on the device.
        opened = Host.openProject(app, device, projectId)
        // The result is kept in a field so teardown can close it even when a later assertion in
        // this setup fails, since JUnit still runs @After then.
        service = opened!!.service
        activity = opened!!.activity
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TransportControlsFragment>().single()
        // Asked with the fragment as owner, the provider hands back the instance the fragment's
        // buttons drive, not a new one.
        viewModel = ViewModelProvider(fragment, fragment.viewModelFactory).get(TransportViewModel::class.java)
        // An enabled play button is taken as the sign that the project finished loading; no test
        // starts before it.
        assertTrue("project shown as loaded", Host.waitFor(10.0) { button(R.id.transport_button_play_pause).isEnabled })
    }

    /**
     * Stays null until setup has opened the project; teardown skips close while it is null.
     */
    private var opened: Host.OpenedProject? = null

    @After
    fun stopDevice() {
        opened?.close()
        device.stop()
    }

    /**
     * Reads the handler's private spireRemote field so tests can send raw requests; if the field
     * is renamed, this throws NoSuchFieldException.
     */
    private fun remoteClient(): RemoteClient = SpireRemoteConnectionHandler::class.java.getDeclaredField("spireRemote")
        .apply { isAccessible = true }.get(service.connectionHandler) as RemoteClient

    private fun button(id: Int): View = activity.findViewById(id)

    private fun tap(id: Int) {
        // Checking enabled first keeps a click on a disabled button from passing as a tap that did
        // nothing.
        assertTrue(button(id).isEnabled)
        button(id).performClick()
    }

    private fun armInput() {
        var armed: Boolean? = null
        // The callback stores the reply, and the wait below only needs it to be non-null together
        // with an enabled record button, which stays disabled while nothing is armed.
        remoteClient().sendRequest(ArmInputsCommand(listOf(ArmedTrack(0, 0)))) { armed = it }
        assertTrue(Host.waitFor(10.0) { armed != null && button(R.id.transport_button_record).isEnabled })
    }

    @Test
    fun playPauseAndRecordReachTheDeviceAndTheButtonsFollowIt() {
        assertFalse("nothing armed: no recording", button(R.id.transport_button_record).isEnabled)

        tap(R.id.transport_button_play_pause)
        // Both sides must agree: the device reports playing and the button shows selected, so the
        // UI is seen to follow the device.
        assertTrue(Host.waitFor(10.0) { device.transportState() == "playing" && button(R.id.transport_button_play_pause).isSelected })
        tap(R.id.transport_button_play_pause)
        assertTrue(Host.waitFor(10.0) { device.transportState() == "stopped" && !button(R.id.transport_button_play_pause).isSelected })
        // Checks that the taps went out as these two request headers, not just that the state
        // changed.
        assertTrue(device.receivedHeaders().containsAll(listOf("/transport/play", "/transport/pause")))

        armInput()
        tap(R.id.transport_button_record)
        assertTrue(Host.waitFor(10.0) { device.transportState() == "recording" && viewModel.isRecording() })
        assertFalse("no play while recording", button(R.id.transport_button_play_pause).isEnabled)
        // A wait whose condition never holds serves as a one-second pause; its result is ignored.
        Host.waitFor(1.0) { false }
        tap(R.id.transport_button_record)
        assertTrue(Host.waitFor(10.0) { device.transportState() == "stopped" && !viewModel.isRecording() })
        assertTrue(device.receivedHeaders().contains("/transport/stop"))
    }

    @Test
    fun undoAndRedoAreEnabledByTheDevicesUndoState() {
        assertFalse("no history yet", button(R.id.transport_button_undo_redo).isEnabled)
        armInput()
        tap(R.id.transport_button_record)
        assertTrue(Host.waitFor(10.0) { device.transportState() == "recording" && viewModel.isRecording() })
        tap(R.id.transport_button_record)
        assertTrue("a take can be undone", Host.waitFor(10.0) { button(R.id.transport_button_undo_redo).isEnabled })
        // Recording a take fills the undo history but leaves redo off, so the shared button means
        // undo here.
        assertFalse("recording makes no redo", viewModel.canRedo())

        tap(R.id.transport_button_undo_redo)
        // Undo and redo share one button: after an undo canRedo turns true and the next tap sends
        // redo instead.
        assertTrue(Host.waitFor(10.0) { device.receivedHeaders().contains("/currentProject/undo") && viewModel.canRedo() })
        assertTrue("the undone take can be redone", Host.waitFor(10.0) { button(R.id.transport_button_undo_redo).isEnabled })
        tap(R.id.transport_button_undo_redo)
        assertTrue(Host.waitFor(10.0) { device.receivedHeaders().contains("/currentProject/redo") && !viewModel.canRedo() })
    }

    /**
     * Reflection into TransportViewModel's audioEngineControl gives the tests the same engine the
     * buttons use.
     */
    private fun engine(): AudioEngineControl = TransportViewModel::class.java.getDeclaredField("audioEngineControl")
        .apply { isAccessible = true }.get(viewModel) as AudioEngineControl

    private fun run(block: suspend () -> Unit) {
        var done = false
        // Unconfined starts block on the calling thread up to its first suspension; if block
        // throws, done stays false and the wait fails after 10 s.
        GlobalScope.launch(Dispatchers.Unconfined) { block(); done = true }
        assertTrue(Host.waitFor(10.0) { done })
    }

    @Test
    fun seekLoopAndSeekToZero() {
        run { assertTrue(engine().seekAndAwait(3f)) }
        assertTrue(Host.waitFor(10.0) { button(R.id.transport_button_seek_to_zero).isEnabled })
        // The seek is confirmed on the device's side too, to within 0.01 s.
        assertEquals(3.0, device.playheadSeconds(), 0.01)

        run { engine().setLoopRegionAndSeekToStart(TimelineRegion(1f, 1.5f)) }
        assertTrue(device.receivedHeaders().contains("/transport/setLoopRegion"))
        // A loop region reported with a key this app does not know still reads.
        assertEquals(LoopRegionValue.LoopRegion(1f, 1.5f), LoopRegionValueJsonAdapter().fromJson("""{"startTime":1,"enabled":true,"endTime":1.5}"""))
        // Setting the loop region also moved the device's playhead to the region's start, 1.0 s.
        assertEquals(1.0, device.playheadSeconds(), 0.01)
        tap(R.id.transport_button_play_pause)
        Host.waitFor(1.2) { false }
        // After about 1.2 s of play from 1.0, an unlooped run would be near 2.2 s, so a playhead
        // still within 1.0..1.5 shows it wrapped at the loop's end.
        assertTrue("playing inside the loop", device.playheadSeconds() in 1.0..1.5)

        tap(R.id.transport_button_play_pause)
        assertTrue(Host.waitFor(10.0) { !viewModel.isPlaying() })
        tap(R.id.transport_button_seek_to_zero)
        // Seek-to-zero turns itself off once the playhead is back at 0.0, the reverse of how it
        // turned on after the seek to 3.
        assertTrue(Host.waitFor(10.0) { device.playheadSeconds() == 0.0 && !button(R.id.transport_button_seek_to_zero).isEnabled })
    }

    /** The metronome sheet's views (a dialog over the project screen). */
    private fun sheet(): View = activity.supportFragmentManager.findFragmentByTag("metronome")!!.requireView()

    /**
     * Read fresh on every call, so the polls below see each change the device saves.
     */
    private fun project(): JSONObject = JSONObject(device.projectMetadata(device.currentProject()))

    @Test
    fun theMetronomeSetsTapTempoTimeSignatureAndVolumeOnTheDevice() {
        activity.findViewById<View>(R.id.project_metronome_button).performClick()
        // The metronome button both opens the sheet and turns metronome_on on in the device's
        // project.
        assertTrue(Host.waitFor(10.0) { project().optBoolean("metronome_on") })

        // Four taps about 0.6 s apart make roughly 100 BPM (60 / 0.6), so the range below leaves
        // slack for timing.
        repeat(4) {
            sheet().findViewById<View>(R.id.metronomeTapReset).performClick()
            Host.waitFor(0.6) { false }
        }
        assertTrue(Host.waitFor(10.0) { project().optInt("tempo") in 85..110 })
        val shown = project().optInt("tempo").toString()
        // The sheet's tempo text must equal the device's value, which shows the sheet follows the
        // device.
        assertTrue(Host.waitFor(10.0) { sheet().findViewById<android.widget.TextView>(R.id.tempoValue).text.toString() == shown })

        sheet().findViewById<View>(R.id.incrementButton).performClick()
        assertTrue(Host.waitFor(10.0) { project().optInt("tempo") == shown.toInt() + 1 })

        val tabs = sheet().findViewById<TabLayout>(R.id.timeSignatureTabs)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "3/4" }.select()
        assertTrue(Host.waitFor(10.0) { project().optJSONObject("time_signature")?.optInt("numerator") == 3 })

        // Setting progress in code must reach the device as a setMetronomeVolume request; only the
        // header is checked, not the volume sent.
        sheet().findViewById<SeekBar>(R.id.volumeSlider).progress = 40
        assertTrue(Host.waitFor(10.0) { device.receivedHeaders().contains("/audio/setMetronomeVolume") })
    }
}
