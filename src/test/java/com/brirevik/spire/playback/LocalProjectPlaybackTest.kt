/*
 * Writes a one-track project straight into the phone's Project/ and Content/ folders, opens it
 * from ProjectListActivity through ProjectSession, plays it on the phone's own engine and bounces
 * a mixdown with LocalBounceController. The order matters: the FLAC and the metadata JSON exist
 * before Host.phone and the list activity start. The intent the list starts is caught and handed
 * to a fresh ProjectActivity. The engine and project provider are read out of TransportViewModel
 * by reflection, so the bounce runs on the engine that just played. The WAV's size and samples are
 * then checked against the project's frame count.
 */
package com.brirevik.spire.playback

import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.audio.engine.nativewrapper.SpireWireAudioEngine
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.factory.TransportViewModel
import com.brirevik.spire.project.data.metadata.ClipMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadataJsonAdapter
import com.brirevik.spire.project.data.metadata.TrackMetadata
import com.brirevik.spire.project.manager.LocalBounceController
import com.brirevik.spire.project.manager.TaskState
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.ProjectListActivity
import com.brirevik.spire.project.ui.TransportControlsFragment
import com.brirevik.spire.remote.AudioFormat
import com.brirevik.spire.remote.BounceType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Date

/**
 * Local mode: no recorder, a project on the phone (Project/<id>.json, its clip in Content/) opens
 * from the list on the phone's own engine, plays, and bounces to a WAV as long as the project.
 */
@RunWith(RobolectricTestRunner::class)
class LocalProjectPlaybackTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A mono 48 kHz FLAC of a 220 Hz tone, as the recorder's takes are. */
    private fun flac(file: File, seconds: Double) = ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
        "sine=frequency=220:duration=$seconds:sample_rate=48000", "-c:a", "flac", file.path).start().waitFor()

    /**
     * Reads a private field by name through reflection and casts it to the reified T; an unknown
     * name throws NoSuchFieldException and a field of another type fails at the cast.
     */
    private inline fun <reified T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    @Test
    fun aPhoneProjectPlaysAndBouncesToAWavOfItsLength() {
        // This one count has to agree in three places: the clip's length in ClipMetadata, the
        // expected size of the bounced file and the span of samples scanned for the tone.
        val frames = 72000 // 1.5 s
        val content = File(app.filesDir, "Content").apply { mkdirs() }
        flac(File(content, "take.flac"), 1.5)
        // The clip's file name is the FLAC just written into Content/, and its frame count and
        // 48000 rate match that file.
        val metadata = ProjectMetadata(name = "On the phone", modified = Date(), numTracks = 1,
            tracks = listOf(TrackMetadata(dryClips = listOf(ClipMetadata("take.flac", frames, 0, 0, frames, "clip-1", 48000)))))
        File(app.filesDir, "Project").apply { mkdirs() }.resolve("${metadata.id}.json")
            .writeText(ProjectMetadataJsonAdapter(AppModule.provideMoshi()).toJson(metadata))
        Host.phone(app)

        val list = Robolectric.buildActivity(ProjectListActivity::class.java).setup().get()
        val session = ViewModelProvider(list, list.viewModelFactory)[ProjectSession::class.java]
        // The list fills asynchronously, so this polls until the written project's id appears
        // before picking it.
        assertTrue(Host.waitFor(20.0) { session.projectList.value?.items?.any { it.projectId == metadata.id } == true })
        // openProject gets a callback that starts ProjectActivity from the list; the test then
        // catches that started intent instead of launching the screen itself.
        session.openProject(session.projectList.value!!.items.first { it.projectId == metadata.id }) { ProjectActivity.start(list) }
        var intent: android.content.Intent? = null
        // The message carries loadEvents, so a failed open shows how far loading got.
        assertTrue("opened: ${session.loadEvents.value}", Host.waitFor(30.0) { intent = shadowOf(list).nextStartedActivity; intent != null })

        val activity = Robolectric.buildActivity(ProjectActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<TransportControlsFragment>().single()
        val transport = ViewModelProvider(fragment, fragment.viewModelFactory)[TransportViewModel::class.java]
        val play = activity.findViewById<android.view.View>(R.id.transport_button_play_pause)
        // The test clicks play only once the screen has enabled it, which it takes as the sign
        // that loading finished.
        assertTrue(Host.waitFor(10.0) { play.isEnabled })

        // The phone's engine plays the project (SpireWireEngineAdapter → MultitrackController) and the button follows.
        val engineControl: AudioEngineControl = field(transport, "audioEngineControl")
        assertTrue(engineControl is SpireWireEngineAdapter)
        play.performClick()
        assertTrue(Host.waitFor(5.0) { transport.isPlaying() && play.isSelected })
        // With a 1.5 s project, the 5 s wait leaves room for playback to reach the end and stop on
        // its own.
        assertTrue("it plays to the project's end and stops", Host.waitFor(5.0) { !transport.isPlaying() })

        // Bounced by the local engine to the export folder.
        val engine: SpireWireAudioEngine = field(engineControl, "spireWireAudioEngine")
        val projects: CurrentProjectProvider = field(transport, "currentProjectProvider")
        // The controller is built over the same engine and project provider the transport used, so
        // it mixes the project that just played.
        val bounce = LocalBounceController(app, engine, FileSystemUtils(app), projects)
        bounce.startBounce(BounceType.MIXDOWN, AudioFormat.WAV)
        assertTrue("bounced: ${bounce.state.value}", Host.waitFor(20.0) { bounce.state.value is TaskState.Completed })
        val out = File((bounce.state.value as TaskState.Completed).paths.single())
        // 16-bit stereo at the engine's 48 kHz: 4 bytes a frame after the 44-byte header.
        assertEquals(44L + frames * 4L, out.length())
        // The view starts after the header and spans frames * 4 bytes; read as shorts that is
        // frames * 2 interleaved left and right samples, e.g. 144000 for 72000 frames.
        val samples = ByteBuffer.wrap(out.readBytes(), 44, frames * 4).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        // A peak above 1000 out of a possible 32767 tells the tone apart from a silent or
        // near-silent mix.
        assertTrue("the tone is in the mix", (0 until frames * 2).maxOf { Math.abs(samples.get(it).toInt()) } > 1000)
    }
}
