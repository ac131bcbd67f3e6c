/*
 * Drives ProjectListActivity and its ProjectSession against a StandInDevice seeded with named
 * projects, while phone projects are written straight into the app's Project/ and Content/
 * folders. openList starts every connected test: it starts and remembers the device, waits for
 * ConnectActivity to hand off, then builds the list. It keeps both controllers so teardown can
 * destroy the connect screen before stopping the device. Helpers build phone-side metadata and a
 * small 16-bit mono WAV, and names() forces a fresh list once the remote link is up. The last two
 * tests need no device and exercise ProjectMetadataJsonAdapter and ProjectMetadataValidator
 * directly.
 */
package com.brirevik.spire.project

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.R
import com.brirevik.spire.Host
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.project.data.metadata.ClipMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadataJsonAdapter
import com.brirevik.spire.project.data.metadata.ProjectNotesMetadata
import com.brirevik.spire.project.data.metadata.TimeSignature
import com.brirevik.spire.project.data.metadata.TrackMetadata
import com.brirevik.spire.project.data.metadata.validation.ProjectMetadataValidator
import com.brirevik.spire.project.data.metadata.validation.ProjectMetadataValidator.ProjectValidationError
import com.brirevik.spire.project.data.metadata.validation.ProjectMetadataValidator.ProjectValidationResult
import com.brirevik.spire.project.ui.ProjectListActivity
import device.StandInDevice
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

/**
 * The project list (ProjectListActivity and its view model ProjectSession) on a connected stand-in
 * device: the merged list, sync both ways, delete, the connection header; the metadata's JSON and validation.
 */
@RunWith(RobolectricTestRunner::class)
class ProjectListTest {

    private val app = RuntimeEnvironment.getApplication()
    private var device: StandInDevice? = null
    /**
     * Getters, so each use recreates the folder if it is missing.
     */
    private val projectDir get() = File(app.filesDir, "Project").apply { mkdirs() }
    private val contentDir get() = File(app.filesDir, "Content").apply { mkdirs() }

    @After
    fun stopDevice() {
        // The connect screen would otherwise look for the recorder again and meet the next test's.
        connect?.pause()?.stop()?.destroy()
        device?.stop()
    }

    /** Connects to a device holding [projects] (one take each) and opens the project list; returns its view model. */
    private var connect: ActivityController<ConnectActivity>? = null

    private fun openList(vararg projects: String): ProjectSession {
        // The names go in as a mutable list. The device is stored before the app connects, so
        // teardown stops it even if a wait below fails.
        val d = StandInDevice(StandInDevice.Options().apply { this.projects = projects.toMutableList() }).apply { start() }
        device = d
        Host.rememberDevice(app, d)
        Host.phone(app)
        // The controller, not just the activity, is kept so teardown can pause, stop and destroy
        // it.
        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup().also { this.connect = it }.get()
        // ConnectActivity starting another activity is taken as the sign it connected; only then
        // is the list built.
        assertTrue(Host.waitFor(30.0) { shadowOf(connect).nextStartedActivity != null })
        val list = Robolectric.buildActivity(ProjectListActivity::class.java).setup().get().also { this.list = it }
        return ViewModelProvider(list, list.viewModelFactory)[ProjectSession::class.java]
    }

    private var list: ProjectListActivity? = null

    private fun ProjectSession.names(): List<String>? {
        // Until the link to the recorder is up, the list is the phone's alone.
        assertTrue(Host.waitFor(20.0) { isRemoteConnected })
        // The old list is kept by reference so the wait below ends only when the refresh publishes
        // a new object.
        val before = projectList.value
        refreshProjectList()
        // The wait's result is ignored: if no new list arrives within 10 s, the older value is
        // returned.
        Host.waitFor(10.0) { projectList.value.let { it != null && it !== before } }
        return projectList.value?.items?.map { it.name }
    }

    /**
     * Looks a device project up by the name in its metadata; first throws if none matches and
     * takes the first of any duplicates.
     */
    private fun deviceId(name: String) = device!!.projectIds().first { JSONObject(device!!.projectMetadata(it)).getString("name") == name }

    /** A project on the phone: its metadata in Project/, one clip in Content/. */
    private fun phoneProject(name: String, modified: Date, clipBytes: ByteArray? = null): ProjectMetadata {
        // Spaces become underscores, e.g. "Made on the phone" gives Made_on_the_phone.wav, the
        // file the sync test reads back.
        val clipName = name.replace(' ', '_') + ".wav"
        val clips = clipBytes?.let {
            File(contentDir, clipName).writeBytes(it)
            // (size - 44) / 2 is the frame count of a wav() clip, 16-bit mono after the 44-byte
            // header: 0.1 s gives 9644 bytes and 4800 frames.
            listOf(ClipMetadata(clipName, (it.size - 44) / 2, 0, 0, (it.size - 44) / 2, "clip-$name", 48000))
        }
        // Without clip bytes the project has no tracks and numTracks is 0.
        val metadata = ProjectMetadata(name = name, modified = modified, numTracks = if (clips == null) 0 else 1,
            tracks = clips?.let { listOf(TrackMetadata(dryClips = it)) } ?: emptyList())
        File(projectDir, "${metadata.id}.json").writeText(ProjectMetadataJsonAdapter(AppModule.provideMoshi()).toJson(metadata))
        return metadata
    }

    private fun wav(seconds: Double): ByteArray {
        val frames = (seconds * 48000).toInt()
        // A PCM mono 16-bit header at 48000 Hz: the byte rate of 96000 and the block align of 2
        // follow from 2 bytes a frame.
        val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + frames * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(48000).putInt(96000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(frames * 2).array()
        // Samples follow a repeating it * 7 mod 256 pattern, so the byte-for-byte sync checks
        // compare data that is not constant.
        return header + ByteArray(frames * 2) { (it * 7 % 256).toByte() }
    }

    @Test
    fun theListMergesThePhoneAndTheDeviceByTheirRules() {
        // On the phone: a project of the same name as one on the device (the phone's wins), one of its own.
        val older = Date(System.currentTimeMillis() - 86_400_000)
        val phoneBass = phoneProject("Bass idea", older, wav(0.1))
        phoneProject("Phone only", Date(System.currentTimeMillis() + 3_600_000))
        // The device's "Bass idea" shares its name with the phone's day-old one.
        val session = openList("Morning demo", "Bass idea")
        // A project with track groups is left out.
        device!!.putFile("projects/G1/metadata.json", JSONObject().put("name", "Grouped").put("id", "G1")
            .put("num_tracks", 0).put("num_track_groups", 1).toString().toByteArray())

        // The phone-only project, dated an hour ahead, comes first and the day-old phone "Bass
        // idea" last, which fits a newest-first order. The device's "Bass idea" appears only once,
        // and "Grouped" not at all.
        assertEquals(listOf("Phone only", "Morning demo", "Bass idea"), session.names())
        // The last entry carries the phone project's id, so the "Bass idea" that remains is the
        // phone's copy.
        assertEquals(phoneBass.id, session.projectList.value!!.items.last().projectId)
    }

    @Test
    fun aProjectSyncsBothWaysByteForByte() {
        val phoneSide = phoneProject("Made on the phone", Date(), wav(0.5))
        val session = openList("Morning demo")

        // Device to phone: a take recorded on the device reaches the phone's files.
        val id = deviceId("Morning demo")
        // Returns the new take's file name, which is looked for in Content/ below.
        val take = device!!.recordTakeOnDevice(id, 0.5)
        // Waits for both the clip in Content/ and the project JSON, named by the device's id, in
        // Project/.
        assertTrue(Host.waitFor(20.0) { File(contentDir, take).isFile && File(projectDir, "$id.json").isFile })
        assertArrayEquals(device!!.readFile("projects/$id/$take"), File(contentDir, take).readBytes())
        // Two tracks: the one take the device was seeded with and the take just recorded.
        assertEquals(2, JSONObject(File(projectDir, "$id.json").readText()).getJSONArray("tracks").length())

        // Phone to device: opening a project the device lacks sends it there first.
        session.openProject(session.projectList.value!!.items.first { it.projectId == phoneSide.id }) {}
        // The callback is empty here; what counts is that opening a phone-only project puts it on
        // the device.
        assertTrue(Host.waitFor(20.0) { device!!.projectIds().contains(phoneSide.id) })
        assertArrayEquals(File(contentDir, "Made_on_the_phone.wav").readBytes(),
            device!!.readFile("projects/${phoneSide.id}/Made_on_the_phone.wav"))
    }

    @Test
    fun theHeaderFollowsTheConnectionAndSetsUpARecorderWhenNoneIsConnected() {
        openList("Morning demo")
        val status = list!!.findViewById<TextView>(R.id.connection_header_status)
        val setUp = list!!.findViewById<Button>(R.id.connection_header_setup_button)
        assertTrue(Host.waitFor(20.0) { status.text == app.getString(R.string.connection_header_connected) })
        assertEquals(View.GONE, setUp.visibility)

        // Stopping the device mid-test should turn the header to its disconnected text and show
        // the set-up button.
        device!!.stop()
        assertTrue(Host.waitFor(30.0) { status.text == app.getString(R.string.connection_header_disconnected) })
        assertEquals(View.VISIBLE, setUp.visibility)
        setUp.performClick()
        assertEquals(ConnectActivity::class.java.name, shadowOf(list).nextStartedActivity.component?.className)
    }

    @Test
    fun deleteRemovesItOnBothSides() {
        val session = openList("Morning demo", "Bass idea")
        val id = deviceId("Bass idea")
        device!!.recordTakeOnDevice(id, 0.2)
        // The project JSON reaches the phone only after the device's take syncs down, so delete
        // has a copy on each side to remove.
        assertTrue(Host.waitFor(20.0) { File(projectDir, "$id.json").isFile })

        // Waits for the remote link and a fresh list so the item to delete is present.
        session.names()
        session.deleteProject(session.projectList.value!!.items.first { it.projectId == id })
        assertTrue(Host.waitFor(10.0) { session.projectList.value!!.items.none { it.projectId == id } })
        assertFalse(device!!.projectIds().contains(id))
        assertFalse(File(projectDir, "$id.json").exists())
        // A fresh list after the delete holds only the device project that remains.
        assertEquals(listOf("Morning demo"), session.names())
    }

    @Test
    fun metadataRoundTripsThroughItsJsonAdapter() {
        val adapter = ProjectMetadataJsonAdapter(AppModule.provideMoshi())
        // Every positional slot gets a value and origin is set as well, so a field lost in either
        // direction breaks the equality below.
        val clip = ClipMetadata("take.wav", 96000, 10, 4800, 90000, "C1", 48000, origin = "recorded")
        val metadata = ProjectMetadata(name = "Round trip", created = Date(1_700_000_000_000), modified = Date(1_700_000_100_000),
            duration = 2.5f, timeSignature = TimeSignature(6, 8), tempo = 97, metronomeOn = true,
            notes = ProjectNotesMetadata("notes.txt"), numTracks = 1,
            tracks = listOf(TrackMetadata(id = "T1", colorIndex = 3, gain = -2f, pan = 0.5f, muted = true, dryClips = listOf(clip))))

        val json = adapter.toJson(metadata)
        // The data classes compare equal after a round trip, so every field survives toJson and
        // fromJson.
        assertEquals(metadata, adapter.fromJson(json))
        assertEquals(97, JSONObject(json).getInt("tempo"))
        // The clip list is written under "clips" and the name under "file_name", so the JSON keys
        // differ from the Kotlin names.
        assertEquals("take.wav", JSONObject(json).getJSONArray("tracks").getJSONObject(0).getJSONArray("clips")
            .getJSONObject(0).getString("file_name"))
        // Keys missing from the JSON take their defaults.
        assertEquals(120, adapter.fromJson(JSONObject().put("name", "A").put("tracks", JSONArray()).toString())!!.tempo)
    }

    @Test
    fun theValidatorRefusesOutOfRangeTempoOrTracks() {
        // 8 tracks pass; 9 below fails as TooManyTracks.
        val valid = ProjectMetadata(name = "Song", tempo = 120, numTracks = 8)
        assertEquals(ProjectValidationResult.Valid, ProjectMetadataValidator.validate(valid))
        assertEquals(ProjectValidationResult.Valid, ProjectMetadataValidator.validate(valid.copy(tempo = 40)))
        assertEquals(ProjectValidationResult.Valid, ProjectMetadataValidator.validate(valid.copy(tempo = 200)))
        // 40 and 200 pass as the inclusive tempo bounds, and one step outside either, 39 or 201,
        // fails as InvalidSettings.
        for (tempo in listOf(39, 201)) {
            assertEquals(ProjectValidationResult.Failed(ProjectValidationError.InvalidSettings),
                ProjectMetadataValidator.validate(valid.copy(tempo = tempo)))
        }
        assertEquals(ProjectValidationResult.Failed(ProjectValidationError.TooManyTracks),
            ProjectMetadataValidator.validate(valid.copy(numTracks = 9)))
    }
}
