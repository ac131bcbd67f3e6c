/*
 * Robolectric tests of project import. openList starts a StandInDevice, connects through
 * ConnectActivity, opens ProjectListActivity, and returns its ProjectSession with every
 * ImportResult collected into results. imported then waits for exactly one result and reads the
 * device's metadata for that project. Audio inputs come from an ffmpeg sine tone, and .spire files
 * from running the app's own ProjectShareStep and MakeSpireFileHandler on a one-clip project. The
 * link tests publish a .spire file on ShareLinkServer, open its link through LaunchActivity, and
 * let the session process pending links.
 */
package com.brirevik.spire.importing

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.common.utils.FileSystemUtils
import com.brirevik.spire.connection.ui.ConnectActivity
import com.brirevik.spire.context.di.ProjectImportLinkHandler
import com.brirevik.spire.di.AppModule
import com.brirevik.spire.export.internal.TransferPlusDownloader.DownloadFailure
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.imports.ImportResult
import com.brirevik.spire.imports.ShareStepData
import com.brirevik.spire.launch.ui.LaunchActivity
import com.brirevik.spire.project.data.metadata.ClipMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadata
import com.brirevik.spire.project.data.metadata.ProjectMetadataJsonAdapter
import com.brirevik.spire.project.data.metadata.TrackMetadata
import com.brirevik.spire.project.ui.ProjectListActivity
import com.brirevik.spire.q.importing.ImportFilter
import com.brirevik.spire.q.share.zip.MakeSpireFileHandler
import com.brirevik.spire.q.share.zip.ProjectShareStep
import com.brirevik.spire.q.share.zip.StepListener
import com.brirevik.spire.sharing.state.ShareError
import device.StandInDevice
import host.HostDocuments
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.ShareLinkServer
import servers.BranchLinkService
import java.io.File
import java.util.Date

/**
 * Imports from the project list's view model on a connected stand-in device: an audio file and a
 * .spire file the user picks (handed over as the document picker does), a shared project's link the
 * app is opened with (downloaded from the stand-in link server).
 */
@RunWith(RobolectricTestRunner::class)
class ImportTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    /**
     * results collects what the session reports from the moment openList subscribes.
     */
    private val results = mutableListOf<ImportResult>()
    /**
     * The list's controller is kept so that a link can be opened while the list is paused and
     * stopped, then restarted.
     */
    private lateinit var listController: ActivityController<ProjectListActivity>

    @After
    fun stopDevice() = device.stop()

    private fun openList(): ProjectSession {
        device = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") }).apply { start() }
        Host.rememberDevice(app, device)
        Host.phone(app)
        val connect = Robolectric.buildActivity(ConnectActivity::class.java).setup().get()
        // Any next activity the connect screen starts is taken as the connection being made.
        assertTrue(Host.waitFor(30.0) { shadowOf(connect).nextStartedActivity != null })
        listController = Robolectric.buildActivity(ProjectListActivity::class.java).setup()
        val list = listController.get()
        // observeForever is attached before any import starts, so no result can be missed.
        return ViewModelProvider(list, list.viewModelFactory)[ProjectSession::class.java].apply { importResults.observeForever { results += it } }
    }

    /** The device's project [id] once the import succeeded. */
    private fun imported(): JSONObject {
        // single() fails the test if more than one result arrived. A non-success result is put
        // into the AssertionError's text.
        assertTrue(Host.waitFor(60.0) { results.isNotEmpty() })
        val id = (results.single() as? ImportResult.Succeeded ?: throw AssertionError(results.single().toString())).projectId
        return JSONObject(device.projectMetadata(id))
    }

    private fun wav(file: File, seconds: Double) = file.apply {
        // ffmpeg writes a 440 Hz sine at 44100 Hz for the given seconds, overwriting the file, and
        // picks the format from the extension. This test needs ffmpeg on the PATH, and waitFor
        // blocks until the file is written.
        ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=$seconds:sample_rate=44100", path)
            .start().waitFor()
    }

    /** A .spire file made by the app's export steps (zip, then the .spire file) from a project on the phone. */
    private fun exportedSpireFile(name: String): Pair<ProjectMetadata, File> {
        val fsu = FileSystemUtils(app)
        val clip = wav(File(fsu.getContentDir(), "take.flac"), 0.5)
        val frames = 24000
        val metadata = ProjectMetadata(name = name, modified = Date(), numTracks = 1,
            tracks = listOf(TrackMetadata(dryClips = listOf(ClipMetadata(clip.name, frames, 0, 0, frames, "clip-1", 48000)))))
        // The metadata is written with the app's own Moshi adapter to a JSON file named after the
        // project's id.
        val json = File(app.cacheDir, "${metadata.id}.json").apply { writeText(ProjectMetadataJsonAdapter(AppModule.provideMoshi()).toJson(metadata)) }
        var output: String? = null
        // Failure or cancellation fails the test. Success keeps the single output path, and
        // single() rejects a step that produced several paths.
        val listener = object : StepListener {
            override fun onFailure(error: ShareError) = throw AssertionError(error.toString())
            override fun onSuccess(shareStepData: ShareStepData) { output = shareStepData.localFilePaths.single() }
            override fun onCanceled() = throw AssertionError("canceled")
            override fun onProgress(progress: Float) {}
        }
        // The output is read right after each call, so both steps are expected to report success
        // before they return. The zip's path is then replaced by the .spire file's path.
        ProjectShareStep(listener, fsu).zipProject(listOf(json.path, clip.path), name)
        MakeSpireFileHandler(listener, fsu).createSpireFile(output!!)
        return metadata to File(output!!)
    }

    @Test
    fun anAudioFileImportsAsAProjectOfItsFlacAt48kHz() {
        val session = openList()
        val file = wav(File(app.cacheDir, "Hum.wav"), 1.0)
        // The filter is chosen from the file's extension, so a .wav file is matched as
        // Audio("wav").
        assertEquals(ImportFilter.Audio("wav"), session.importFile(HostDocuments.uri(app, file)))
        val project = imported()
        // The device keeps each project's files under projects/<id>; exactly one FLAC file must be
        // there.
        val flac = File(device.dir(), "projects/" + project.getString("id")).listFiles()!!.single { it.extension == "flac" }.path
        // ffprobe prints codec and sample rate as CSV, so a 44100 Hz WAV must come out as
        // "flac,48000" after import.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,sample_rate", "-of", "csv=p=0", flac)
            .start().inputStream.bufferedReader().readText().trim()
        assertEquals("flac,48000", probe)
        // The new project must also show up in the session's project list.
        assertTrue(Host.waitFor(10.0) { session.projectList.value?.items?.any { it.projectId == project.getString("id") } == true })
    }

    @Test
    fun aSharedLinkDownloadsAndImports() {
        // The server starts outside the try block, so the finally block only closes a server that
        // actually started.
        val server = ShareLinkServer.start()
        try {
            val session = openList()
            val spire = exportedSpireFile("Shared song").second
            server.publish(spire.name, spire.readBytes())
            val link = Uri.parse(server.link(spire.name, "Shared song"))
            // The link reaches the app only as a VIEW intent to LaunchActivity; the session then
            // acts on it when processPendingLinks is called.
            Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, link)).setup()
            session.processPendingLinks()
            assertEquals("Shared song", imported().getString("name"))
        } finally {
            server.close()
        }
    }

    @Test
    fun aBranchFormLinkImportsWithItsTakesAndAnUnclickedOneFails() {
        val server = ShareLinkServer.start()
        try {
            val failures = mutableListOf<DownloadFailure>()
            // Download failures are collected separately, since a failed download produces no
            // ImportResult.
            val session = openList().apply { transferPlusDownloader.failures.subscribe { failures += it } }
            BranchLinkService.install(app, server)
            // The user opens the link in another app: the list goes to the background, the launch screen opens it.
            fun openLink(link: String) {
                // The launch screen is built and destroyed between the list's stop and its
                // restart, as happens when switching apps.
                listController.pause().stop()
                Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().destroy()
                listController.restart().resume()
            }
            // A link the Branch service does not know it reports as not clicked: the downloader fails, nothing imports.
            openLink("spire://open?link_click_id=1")
            // Exactly one failure is expected, of type InvalidDownloadUri, and no import at all.
            assertTrue(Host.waitFor(20.0) { failures.isNotEmpty() })
            assertTrue(failures.single() is DownloadFailure.InvalidDownloadUri)
            assertTrue(results.isEmpty())
            // The title and analytics tag are optional in a clicked link's data.
            assertEquals(Uri.parse("https://links.vendor.example/a.spire"), ProjectImportLinkHandler(app).parseBranchLinkData(
                JSONObject().put("+clicked_branch_link", true).put("t", "https://links.vendor.example/a.spire"))?.downloadUri)

            // A real .spire file is published under its own name before its link is opened.
            val spire = exportedSpireFile("Shared song").second
            server.publish(spire.name, spire.readBytes())
            openLink(server.branchLink(spire.name, "Shared song"))
            // The link's data may come after the list resumed; the list starts a queued download when it shows.
            assertTrue(Host.waitFor(20.0) { session.processPendingLinks(); session.downloading.value == true || results.isNotEmpty() })
            val project = imported()
            assertEquals("Shared song", project.getString("name"))
            // The one track must still hold the one clip that the exported project was made with.
            assertEquals(1, project.getJSONArray("tracks").getJSONObject(0).getJSONArray("clips").length())
        } finally {
            server.close()
        }
    }
}
