package com.brirevik.spire.project.edit

import android.widget.Button
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.factory.EditViewModel
import com.brirevik.spire.factory.MixViewModel
import com.brirevik.spire.factory.RecordViewModel
import com.brirevik.spire.playback.AudioEngineControl
import com.brirevik.spire.playback.MultitrackControls
import com.brirevik.spire.playback.OperationResult
import com.brirevik.spire.project.model.CurrentProjectProvider
import com.brirevik.spire.project.model.getCurrentOrEmptyProject
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.VisibleTimelineRegion
import com.brirevik.spire.project.ui.edit.EditFragment
import com.brirevik.spire.project.ui.mix.MixFragment
import com.brirevik.spire.project.ui.mix.MixTrackSelectionAdapter
import com.brirevik.spire.project.ui.record.RecordFragment
import com.brirevik.spire.project.ui.trackicons.TrackIcon
import com.brirevik.spire.project.utils.TimelineViewportCalculator
import com.brirevik.spire.timeline.TimelineRegion
import device.StandInDevice
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The EDIT and MIX jobs on a connected stand-in device: trim and duplicate of the selected tracks'
 * clips (as the device reports them back), and a track's gain, pan and mute from the MIX page.
 */
@RunWith(RobolectricTestRunner::class)
class EditAndMixTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var device: StandInDevice
    private lateinit var id: String
    private var opened: Host.OpenedProject? = null

    @After
    fun stopDevice() {
        opened?.close()
        device.stop()
    }

    private inline fun <reified T> field(owner: Any, name: String): T =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** Runs [block] off the main thread as the app does, the main looper running meanwhile. */
    private fun <T> run(block: suspend () -> T): T {
        val result = GlobalScope.async { block() }
        assertTrue(Host.waitFor(20.0) { result.isCompleted })
        return runBlocking { result.await() }
    }

    /** Connects to a device holding "Morning demo" (one 2 s take) and opens it in ProjectActivity. */
    private fun openProject(): ProjectActivity {
        device = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") }).apply { start() }
        id = device.projectIds().single()
        opened = Host.openProject(app, device, id)
        return opened!!.activity
    }

    private fun deviceTrack() = JSONObject(device.projectMetadata(id)).getJSONArray("tracks").getJSONObject(0)

    /** The clips of track 0 on the device, as (timeline start, length) in frames. */
    private fun deviceClips() = deviceTrack().getJSONArray("clips").let { c ->
        (0 until c.length()).map { c.getJSONObject(it) }.map {
            it.getLong("start_frame_in_timeline") to it.getLong("end_frame_in_file") - it.getLong("start_frame_in_file") }.sortedBy { it.first }
    }

    @Test
    fun trimAndDuplicateChangeTheSelectedTracksClips() {
        val activity = openProject()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        val record = ViewModelProvider(fragment, fragment.viewModelFactory)[RecordViewModel::class.java]
        val engine: AudioEngineControl = field(record, "audioEngineControl")
        val project = field<CurrentProjectProvider>(record, "currentProjectProvider").getCurrentOrEmptyProject()
        fun appClips() = project.playheadState.getTrackModels().single().clips.map { it.startFrameInTimeline.toLong() to
            (it.endFrameInFile - it.startFrameInFile).toLong() }.sortedBy { it.first }

        assertEquals(OperationResult.Success(listOf(false)), run { engine.enterSelectionMode() })
        // No track selected: the device refuses the trim and the app leaves editing mode.
        assertTrue(run { engine.trimSelectedTracks(TimelineRegion(0.5f, 1f)) } is OperationResult.Failed)
        run { engine.enterSelectionMode(); engine.setTrackSelection(listOf(true)) }
        assertTrue(run { engine.trimSelectedTracks(TimelineRegion(0.5f, 1f)) } is OperationResult.Success)
        val trimmed = listOf(0L to 24000L, 48000L to 48000L)
        assertEquals(trimmed, deviceClips())
        assertTrue(Host.waitFor(10.0) { appClips() == trimmed })

        run { engine.enterPasteMode(); engine.duplicateSelectedTracks(TimelineRegion(0f, 0.5f), 2f) }
        assertEquals(trimmed + (96000L to 24000L), deviceClips())
        assertTrue(Host.waitFor(10.0) { appClips() == trimmed + (96000L to 24000L) && project.durationSeconds.value == 2.5f })
    }

    @Test
    fun theEditPageDuplicatesAndTrimsFromThePlayheadToTheEnd() {
        val activity = openProject()
        val record = activity.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
            .let { ViewModelProvider(it, it.viewModelFactory)[RecordViewModel::class.java] }
        activity.findViewById<ViewPager>(R.id.project_view_pager).setCurrentItem(1, false)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<EditFragment>().single()
        val edit = ViewModelProvider(fragment, fragment.viewModelFactory)[EditViewModel::class.java]
        fun rows() = edit.tracks.value?.map { it.selected to it.clips }
        val trimButton = fragment.requireView().findViewById<Button>(R.id.edit_trim_button)

        // The playhead at 1 s: selecting the track selects 1–2 s (the playhead to the project's end).
        record.seekToSeconds(1f)
        assertTrue(Host.waitFor(10.0) { field<MultitrackControls>(edit, "multitrackControls").playheadSeconds2.value == 1f })
        edit.selectTrack(0)
        assertTrue(Host.waitFor(10.0) { rows() == listOf(true to listOf(0f to 2f)) && trimButton.text == "Trim 1.00–2.00 s" })
        // Duplicate pastes that second at the project's end, then editing ends.
        edit.duplicate()
        assertTrue(Host.waitFor(10.0) { rows() == listOf(false to listOf(0f to 2f, 2f to 3f)) })
        assertEquals(listOf(0L to 96000L, 96000L to 48000L), deviceClips())
        // Selected again: 1–3 s; trim leaves the take's first second.
        edit.selectTrack(0)
        assertTrue(Host.waitFor(10.0) { trimButton.text == "Trim 1.00–3.00 s" })
        edit.trim()
        assertTrue(Host.waitFor(10.0) { rows() == listOf(true to listOf(0f to 1f)) })
        assertEquals(listOf(0L to 48000L), deviceClips())
        // A timeline exactly as long as the zoomed view is shown whole, from the left edge.
        assertEquals(VisibleTimelineRegion(0f, 0f, 12f, true), TimelineViewportCalculator.computeAnchoredViewport(1f, 12f))
    }

    @Test
    fun gainPanAndMuteFromTheMixPageReachTheDevice() {
        val activity = openProject()
        activity.findViewById<ViewPager>(R.id.project_view_pager).setCurrentItem(2, false)
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<MixFragment>().single()
        val mix = ViewModelProvider(fragment, fragment.viewModelFactory)[MixViewModel::class.java]
        assertTrue(Host.waitFor(10.0) { mix.buttonsEnabled.value == true })
        // An icon coming to the selected row, shown until now by its number, has the selected
        // row's padding.
        val list = activity.findViewById<RecyclerView>(R.id.mix_track_selection_recycler_view)
        (list.adapter as MixTrackSelectionAdapter).setTrackIcon(0, TrackIcon.VOCALS)
        val padding = activity.resources.getDimensionPixelSize(R.dimen.mix_track_selection_icon_padding_selected)
        assertTrue(Host.waitFor(5.0) { list.findViewHolderForAdapterPosition(0)?.itemView
            ?.findViewById<ImageView>(R.id.mix_track_icon)?.let { it.drawable != null && it.paddingTop == padding } == true })

        mix.dragNode(0.5f, 0.25f)
        assertTrue(Host.waitFor(5.0) { deviceTrack().getDouble("pan") == -0.5 })
        assertTrue(deviceTrack().getDouble("gain") < 0)
        mix.toggleMute()
        assertTrue(Host.waitFor(5.0) { deviceTrack().getBoolean("mute") })
        // The page follows: muted (not stereoized), the node dimmed.
        assertTrue(Host.waitFor(5.0) { mix.muted.value == true && mix.stereoized.value == false && mix.trackOpacities[0].value == 0.25f })
        mix.toggleMute()
        assertTrue(Host.waitFor(5.0) { !deviceTrack().getBoolean("mute") })
    }
}
