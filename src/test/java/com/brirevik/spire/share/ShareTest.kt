/*
 * Shares a two-take project from ShareViewModel and inspects the file each option produces. These
 * are an AAC m4a checked with the host's ffprobe, a zip of WAV stems, and a project file imported
 * back through the ProjectSession as a copy whose takes match the original byte for byte. The last
 * test sets low free space through ShadowStatFs and expects the share to fail with
 * NotEnoughDeviceSpace. Each test opens its own device and project, and stopDevice closes both.
 */
package com.brirevik.spire.share

import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.factory.ProjectSession
import com.brirevik.spire.factory.ShareViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.record.RecordFragment
import com.brirevik.spire.sharing.state.ShareError
import com.brirevik.spire.sharing.state.ShareState
import com.brirevik.spire.sharing.state.ShareTarget
import com.brirevik.spire.imports.ImportResult
import com.brirevik.spire.q.importing.ImportFilter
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.zip.ZipFile

/**
 * Share jobs from the share screen's view model on a connected stand-in device holding "Morning demo"
 * with two takes: the device bounces them, the phone transfers, compresses (ffmpeg) or zips.
 */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    private lateinit var session: ProjectSession

    private var opened: Host.OpenedProject? = null

    @After
    fun stopDevice() {
        opened?.close()
        device.stop()
    }

    /** Opens the project in ProjectActivity and returns the share view model. */
    private fun openShare(): ShareViewModel {
        device = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") }).apply { start() }
        val id = device.projectIds().single()
        // Adds the project's second take on the device before the app opens the project.
        device.recordTakeOnDevice(id, 1.0)
        opened = Host.openProject(app, device, id)
        session = opened!!.session
        val activity = opened!!.activity
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        // Scoped to the activity but made with the record fragment's factory.
        return ViewModelProvider(activity, fragment.viewModelFactory)[ShareViewModel::class.java]
    }

    /**
     * Records every state the view model emits, and single() then requires exactly one, so any
     * extra intermediate state fails the share; the observer is never removed.
     */
    private fun ShareViewModel.share(option: ShareOption): ShareState {
        val results = mutableListOf<ShareState>()
        shareState.observeForever { results += it }
        assertTrue(selectShareOption(option))
        assertTrue(Host.waitFor(60.0) { results.isNotEmpty() })
        return results.single()
    }

    /**
     * Throws ClassCastException, failing the test, when the state is not Succeeded or its target
     * is not a Path.
     */
    private fun sharedFile(state: ShareState) = File(((state as ShareState.Succeeded).data as ShareTarget.Path).sharePath)

    /**
     * Runs ffprobe from the host's PATH; the default writer with nw=1:nk=1 prints just the value,
     * without section wrappers or keys.
     */
    private fun ffprobe(file: File, entry: String) = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entry,
        "-of", "default=nw=1:nk=1", file.path).start().inputStream.bufferedReader().readText().trim()

    @Test
    fun mixIsSharedAsAnM4aAPlayerReads() {
        val file = sharedFile(openShare().share(ShareOption.ShareMix))
        assertEquals("m4a", file.extension)
        assertEquals("aac", ffprobe(file, "stream=codec_name"))
        assertEquals(2.0, ffprobe(file, "format=duration").toDouble(), 0.1)
    }

    @Test
    fun stemsZipHoldsOneFilePerTrack() {
        val file = sharedFile(openShare().share(ShareOption.ExportStems))
        val names = ZipFile(file).use { zip -> zip.entries().toList().map { it.name } }
        assertEquals(2, names.size)
        assertTrue(names.all { it.endsWith(".wav") })
    }

    @Test
    fun theProjectFileImportsBackAsACopyWithItsTakes() {
        val file = sharedFile(openShare().share(ShareOption.ExportProject))
        // Taken before the import, while the device still holds only the original project.
        val id = device.projectIds().single()
        val results = mutableListOf<ImportResult>()
        session.importResults.observeForever { results += it }
        assertEquals(ImportFilter.SpireFilter, session.importFile(HostDocuments.uri(app, file)))
        assertTrue(Host.waitFor(60.0) { results.isNotEmpty() })
        val copy = JSONObject(device.projectMetadata((results.single() as ImportResult.Succeeded).projectId))
        // The name is taken on the device, so the copy gets the next version's name.
        assertEquals("Morning demo v2", copy.getString("name"))
        // Lists every clip's file_name track by track in order, so equal lists mean the copy has
        // the same takes in the same places.
        val takes = { p: JSONObject -> (0 until p.getJSONArray("tracks").length()).flatMap { t ->
            p.getJSONArray("tracks").getJSONObject(t).getJSONArray("clips").let { c -> (0 until c.length()).map { c.getJSONObject(it).getString("file_name") } } } }
        assertEquals(takes(JSONObject(device.projectMetadata(id))), takes(copy))
        // Each take file must be byte-identical in the original's and the copy's project folders.
        takes(copy).forEach { assertTrue(device.readFile("projects/$id/$it").contentEquals(device.readFile("projects/${copy.getString("id")}/$it"))) }
    }

    @Test
    fun notEnoughSpaceOnThePhoneIsReported() {
        val share = openShare()
        // The phone's storage as StatFs reports it (the app skips the check on Robolectric's fingerprint).
        host.HostRobolectricDetector.phoneFingerprint = "phone"
        ShadowStatFs.registerStats(app.filesDir, 100_000, 100_000, 100_000)
        // The temp folder gets 100 blocks in total with 1 free and 1 available, while filesDir
        // shows 100 000 of each; the share is expected to fail on the temp folder's space.
        ShadowStatFs.registerStats(File(app.filesDir, "temp"), 100, 1, 1)
        val state = share.share(ShareOption.ShareMix)
        assertEquals(ShareError.NotEnoughDeviceSpace, (state as ShareState.Failed).error)
    }
}
