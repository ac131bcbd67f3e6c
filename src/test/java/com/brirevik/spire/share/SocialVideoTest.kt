/*
 * Drives the social media share from start to finish. The device object starts with one project
 * and records a take on it, and the project is then opened through Host. The test picks the share
 * option, walks the cover screen with a generated photo, confirms the export and checks the file
 * it produces. That check uses the host's ffprobe and ffmpeg programs, which must be on the PATH.
 * The share state is observed before the export is confirmed, so its result is caught.
 */
package com.brirevik.spire.share

import android.app.Activity
import android.content.Intent
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import com.brirevik.spire.Host
import com.brirevik.spire.R
import com.brirevik.spire.factory.ShareViewModel
import com.brirevik.spire.project.ui.ProjectActivity
import com.brirevik.spire.project.ui.record.RecordFragment
import com.brirevik.spire.sharing.state.ShareState
import com.brirevik.spire.sharing.state.ShareTarget
import com.brirevik.spire.sharing.ui.SocialMediaImageSelectActivity
import device.StandInDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The share screen's social media option: a video (.mp4) of the project's mix with an image the user picks and crops. */
@RunWith(RobolectricTestRunner::class)
class SocialVideoTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Starting with exactly one project lets projectIds().single() find it after start().
     */
    private val device = StandInDevice(StandInDevice.Options().apply { projects = mutableListOf("Morning demo") })
    private var opened: Host.OpenedProject? = null

    @After
    fun stop() {
        // The project is closed before the device is stopped; opened is still null if the test
        // failed before opening.
        opened?.close()
        device.stop()
    }

    /**
     * -v error limits the log to errors and -y lets the output overwrite a file. Standard output
     * is read to its end before waitFor, so a large output such as raw frames cannot fill the pipe
     * and stall the program.
     */
    private fun ffmpeg(vararg args: String) = ProcessBuilder("ffmpeg", "-v", "error", "-y", *args).start().run { inputStream.readBytes().also { waitFor() } }

    @Test
    fun socialMediaOptionMakesAnMp4OfTheMixWithTheChosenImage() {
        device.start()
        val id = device.projectIds().single()
        device.recordTakeOnDevice(id, 1.0)
        opened = Host.openProject(app, device, id)
        val project = opened!!.activity
        val fragment = project.supportFragmentManager.fragments.filterIsInstance<RecordFragment>().single()
        val share = ViewModelProvider(project, fragment.viewModelFactory)[ShareViewModel::class.java]
        val results = mutableListOf<ShareState>()
        // observeForever needs no lifecycle owner, so every state posted during the export lands
        // in results.
        share.shareState.observeForever { results += it }
        assertTrue(share.selectShareOption(ShareOption.ShareSocialMedia))

        // The cover screen: the user picks a green photo from the phone, crops it and continues.
        val photo = File(app.cacheDir, "photo.png").also { ffmpeg("-f", "lavfi", "-i", "color=c=0x00ff00:s=1600x1200", "-frames:v", "1", it.path) }
        val cover = Robolectric.buildActivity(SocialMediaImageSelectActivity::class.java).setup().get()
        val choose = cover.findViewById<Button>(R.id.social_media_image_choose_or_cancel_button)
        val next = cover.findViewById<Button>(R.id.social_media_image_continue_or_crop_button)
        val cropper = cover.findViewById<android.widget.ImageView>(R.id.social_media_image_cropper)
        // Yields null while the cropper holds no bitmap, so the waits below keep polling rather
        // than failing.
        val shownWidth = { (cropper.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap?.width }
        assertTrue(Host.waitFor(10.0) { shownWidth() == 1080 }) // the title card
        choose.performClick()
        // The chooser's click only starts another activity, which Robolectric does not run, so its
        // answer is handed back directly: RESULT_OK with the photo's uri as data.
        shadowOf(cover).receiveResult(shadowOf(cover).nextStartedActivity, Activity.RESULT_OK, Intent().setData(host.HostDocuments.uri(app, photo)))
        // Width 1600 is the generated photo's width, so the pick has replaced the 1080-wide title
        // card.
        assertTrue(Host.waitFor(10.0) { shownWidth() == 1600 })
        next.performClick()
        // The first press crops; the chooser's text turning into the use-default label marks that
        // step as done before the second press continues.
        assertTrue(Host.waitFor(10.0) { choose.text == cover.getString(R.string.social_media_cover_use_default) })
        next.performClick()
        assertTrue(cover.isFinishing && shadowOf(cover).resultCode == Activity.RESULT_OK)
        share.confirmExport()

        // results.single() below then also fails if more than one state arrived.
        assertTrue(Host.waitFor(60.0) { results.isNotEmpty() })
        // The casts throw, and so fail the test, unless the export succeeded with a file path.
        val video = File(((results.single() as ShareState.Succeeded).data as ShareTarget.Path).sharePath)
        assertEquals("mp4", video.extension)
        // nw=1:nk=1 prints bare values, one per line: the codec names in stream order, then the
        // duration. So the first two lines must be the video stream and then the audio stream.
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_name:format=duration",
            "-of", "default=nw=1:nk=1", video.path).start().inputStream.bufferedReader().readLines()
        assertEquals(listOf("h264", "aac"), probe.take(2))
        // Passes for any duration from 1.75 to 2.25 seconds.
        assertEquals(2.0, probe[2].toDouble(), 0.25)
        // The first frame, scaled to one pixel, is the picked photo's green.
        val (r, g, b) = ffmpeg("-i", video.path, "-frames:v", "1", "-s", "1x1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").map { it.toInt() and 0xff }
        // The frame is scaled to 1x1 in rgb24, giving three bytes. `and 0xff` maps the signed
        // bytes to 0..255, so the byte -1 reads as 255. The photo's 0x00ff00 passes while green
        // stays above 200 and red and blue stay below 60.
        assertTrue("frame colour $r,$g,$b", g > 200 && r < 60 && b < 60)
    }
}
