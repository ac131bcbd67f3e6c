package com.brirevik.spire

import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import device.BleStandInDevice
import device.StandInDevice
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app in Robolectric, its host here: SpireApplication, then the launcher activity, then
 * each screen the app itself opens. The stand-in recorder runs beside it (-Dspire.device: "new", a
 * device not yet set up on this phone; "known", one set up before; "off"). Where a screen waits for
 * the user, the next step of -Dspire.taps (comma separated) is taken: a view id the screen shows is
 * tapped, "type:id=text" types into a field, "enter:id" presses Enter in it, "allow" allows what the system's permission dialog asks, "device:button" presses the recorder's
 * button, "device:stop" switches it off. Prints every
 * screen it reaches and saves a screenshot of it in target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val taps = ArrayDeque(System.getProperty("spire.taps", "eula_accept_button,welcome_continue_button")
            .split(',').filter { it.isNotBlank() })
        val mode = System.getProperty("spire.device", "new")
        val device = if (mode == "off") null else StandInDevice(StandInDevice.Options().apply {
            onNetworkAtStart = mode == "known"
            if (mode == "known") projects = mutableListOf("Morning demo", "Bass idea")
        }).apply { start() }
        val bleDevice = if (mode == "new") BleStandInDevice.start() else null
        // The stand-in registration and firmware servers ("server:firmware": a newer mandatory firmware is published).
        val standInServers = servers.StandInServers.start()
        if (mode == "known") Host.rememberDevice(app, device!!)
        // The app runs as on a phone: its detector (RobolectricDetector.isRobolectric()) reads a phone's fingerprint.
        host.HostRobolectricDetector.phoneFingerprint = "brirevik/standin/phone:15/AP3A/1:user/release-keys"
        Host.phone(app)
        // Another app on the phone takes shared files (ACTION_SEND of any type): the app's share chooser offers it.
        android.content.ComponentName("com.example.player", "com.example.player.Receive").let { other ->
            shadowOf(app.packageManager).addActivityIfNotPresent(other)
            shadowOf(app.packageManager).addIntentFilterForActivity(other, android.content.IntentFilter(Intent.ACTION_SEND)
                .apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("*/*") }) }
        device?.let { println("Stand-in recorder ${it.name()} (${it.uniqueId()}) on ${it.host()}:${it.commandPort()}") }

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val backStack = ArrayDeque<ActivityController<out Activity>>()
        var screens = 0
        try {
            while (screens++ < 30) {
                // A started screen goes on top of the one that started it (which leaves the stack if it finished as it
                // started it, as on Android); a finished one uncovers the one below.
                if (intent != null) {
                    backStack.lastOrNull()?.pause()?.stop()
                    if (backStack.lastOrNull()?.get()?.isFinishing == true) backStack.removeLast().destroy()
                    backStack.addLast(Robolectric.buildActivity(Class.forName(intent.component!!.className)
                        .asSubclass(Activity::class.java), intent).setup())
                } else {
                    val done = backStack.removeLast().apply { destroy() }.get()
                    val caller = backStack.lastOrNull()?.restart() ?: break
                    // A screen started for a result hands it back (onActivityResult before onResume, as on Android).
                    generateSequence { shadowOf(caller.get()).nextStartedActivityForResult }.firstOrNull { it.intent.filterEquals(done.intent) }
                        ?.takeIf { it.requestCode >= 0 }?.let { shadowOf(caller.get()).receiveResult(it.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent) }
                    caller.resume()
                }
                val activity = backStack.last().get()
                // A screen showing the next view to tap waits for the user; others move on by themselves.
                intent = nextScreen(activity, if (taps.firstOrNull()?.let { shows(activity, it) } == true) 2.0 else 20.0)
                show(activity, screens)
                while (intent == null && !activity.isFinishing && taps.isNotEmpty()) {
                    val step = taps.removeFirst()
                    when (step) {
                        "device:button" -> bleDevice?.pressButton()
                        "device:stop" -> device?.stop()
                        "server:firmware" -> device?.let { standInServers.publishNewerFirmware(it, true, 3 shl 20) }
                        "allow" -> allowPermissions(app, activity)
                        "device:change" -> device?.let { changeOnDevice(it) }
                        "files" -> printFiles(app, device)
                        "back" -> activity.onBackPressed()
                        else -> when {
                            step.startsWith("item:") -> tapItem(activity, step.split(':'))
                            step.startsWith("dialog:") -> ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                                ?.let { d -> find(activity, d.window!!.decorView, step.substringAfter(':')) }?.performClick()?.let { }
                            // "open:path": the system's document (or image) picker the app opened hands it that file of this machine.
                            step.startsWith("open:") -> systemRequest?.takeIf { it.action == Intent.ACTION_OPEN_DOCUMENT ||
                                it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.action == Intent.ACTION_GET_CONTENT }?.let {
                                shadowOf(activity).receiveResult(it, Activity.RESULT_OK,
                                    Intent().setData(host.HostDocuments.uri(app, File(step.substringAfter(':'))))) }
                            // "link:path": the file is shared on the stand-in link server; the user opens its link with the app.
                            step.startsWith("link:") -> File(step.substringAfter(':')).let { f -> linkServer.publish(f.name, f.readBytes())
                                activity.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(linkServer.link(f.name, f.nameWithoutExtension)))
                                    .setClassName(app, "com.brirevik.spire.launch.ui.LaunchActivity")) }
                            // "touch:id=f": a finger down and up at f of the view's width (the seek control: the playhead goes there).
                            step.startsWith("touch:") -> view(activity, step.substringAfter(':').substringBefore('='))?.let { v ->
                                val x = v.width * step.substringAfter('=').toFloat()
                                listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { v.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, v.height / 2f, 0)) } }
                            // "branch-link:path": the same in the link's Branch form; the stand-in Branch service answers its data.
                            step.startsWith("branch-link:") -> File(step.substringAfter(':')).let { f -> linkServer.publish(f.name, f.readBytes())
                                servers.BranchLinkService.install(app, linkServer)
                                activity.startActivity(Intent(Intent.ACTION_VIEW, android.net.Uri.parse(linkServer.branchLink(f.name, f.nameWithoutExtension)))
                                    .setClassName(app, "com.brirevik.spire.launch.ui.LaunchActivity")) }
                            step.startsWith("enter:") -> pressEnter(activity, step.substringAfter(':'))
                            step.startsWith("page:") -> findPager(activity.window.decorView)?.setCurrentItem(step.substringAfter(':').toInt(), false)
                            step.startsWith("type:") -> typeText(activity, step.substringAfter(':').substringBefore('='),
                                step.substringAfter('='))
                            else -> tap(activity, step)
                        } ?: continue
                    }
                    println("  $step")
                    intent = nextScreen(activity, if (step.startsWith("type:") || step == "files") 1.0 else 20.0)
                    if (intent == null && !activity.isFinishing) show(activity, screens)
                }
                if (intent == null && !activity.isFinishing) break
            }
        } finally {
            // What the app gave the analytics stand-in (Mixpanel, stubs/): event names, nothing while opted out.
            println("Analytics events: " + com.mixpanel.android.mpmetrics.MixpanelAPI.getInstance(app, "YOUR_MIXPANEL_TOKEN").trackedEvents.map { it.name })
            bleDevice?.stop()
            device?.stop()
        }
    }

    /**
     * The app's screen [activity] starts within [seconds], or null (also when it finishes instead).
     * A system screen (no component of the app, e.g. the permission dialog) is only named.
     */
    private fun nextScreen(activity: Activity, seconds: Double): Intent? {
        var next: Intent? = null
        Host.waitFor(seconds) {
            next = shadowOf(activity).nextStartedActivity
            if (next != null && next!!.component == null) {
                println("  system: ${next!!.action}")
                // A share chooser: the file its content URI names (FileProvider's share/ path, res/xml/share_file_paths) is kept in target/shared/.
                next!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)?.let { uri ->
                    val copy = File("target/shared", uri.lastPathSegment!!).apply { parentFile.mkdirs() }
                    File(activity.filesDir, "share/${uri.lastPathSegment}").copyTo(copy, true)
                    println("  shared: $uri (${activity.contentResolver.getType(uri)}) -> ${copy.absolutePath}, ${copy.length()} bytes")
                }
                systemRequest = next
                next = null
            }
            next != null || activity.isFinishing
        }
        return next
    }

    private val linkServer by lazy { servers.ShareLinkServer.start() }

    /** The last system screen the app opened (permission dialog, Bluetooth request). */
    private var systemRequest: Intent? = null

    /** The user allows what the system's dialog asks for [activity]: permissions, or turning Bluetooth on. */
    private fun allowPermissions(app: Application, activity: Activity) {
        if (systemRequest?.action == BluetoothAdapter.ACTION_REQUEST_ENABLE) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
            shadowOf(activity).receiveResult(systemRequest, Activity.RESULT_OK, null)
            return
        }
        val request = shadowOf(activity).lastRequestedPermission ?: return
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private fun view(activity: Activity, name: String): View? {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName)
        return if (id != 0) activity.findViewById<View>(id)?.takeIf { it.isShown } else null
    }

    private fun shows(activity: Activity, name: String) = view(activity, name) != null

    /** Taps the view with id [name] if the screen shows it; null if it doesn't. */
    private fun tap(activity: Activity, name: String): Unit? = view(activity, name)?.performClick()?.let { }

    /** "page:N" shows page N (from 0) of the screen's pager (e.g. the project's RECORD, EDIT, MIX pages). */
    private fun findPager(view: View): androidx.viewpager.widget.ViewPager? = view as? androidx.viewpager.widget.ViewPager
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findPager(g.getChildAt(it)) } }

    /** The view named [name] (the app's id, else Android's, e.g. button1) under [root], if shown. */
    private fun find(activity: Activity, root: View, name: String): View? {
        val id = activity.resources.getIdentifier(name, "id", activity.packageName).takeIf { it != 0 }
            ?: activity.resources.getIdentifier(name, "id", "android")
        return if (id != 0) root.findViewById<View>(id)?.takeIf { it.isShown } else null
    }

    /** "item:N" taps row N (from 0) of the list the screen shows, "item:N:id" view id in it; waits for the row. */
    private fun tapItem(activity: Activity, parts: List<String>): Unit? {
        var row: View? = null
        Host.waitFor(20.0) {
            activity.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 1920) }
            row = rows(activity.window.decorView).getOrNull(parts[1].toInt())
            row != null
        }
        val target = if (parts.size > 2) row?.let { find(activity, it, parts[2]) } else row
        return target?.performClick()?.let { }
    }

    private fun rows(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is RecyclerView -> (0 until view.childCount).map { view.getChildAt(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { rows(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** "type:id=text": the user taps the field id (of the dialog on top, else of the screen), types text, and closes the keyboard. */
    private fun typeText(activity: Activity, name: String, text: String): Unit? {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val field = (dialog?.let { find(activity, it.window!!.decorView, name) } ?: view(activity, name)) as? EditText
        return field?.run { requestFocus(); setText(text); clearFocus() }
    }

    /** "enter:id": the user presses Enter on the keyboard in the field id (of the dialog on top, else of the screen). */
    private fun pressEnter(activity: Activity, name: String): Unit? {
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val field = dialog?.let { find(activity, it.window!!.decorView, name) } ?: view(activity, name)
        return field?.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))?.let { }
    }

    /** The device's own buttons record a take into one of its projects. */
    private fun changeOnDevice(device: StandInDevice) {
        val id = device.projectIds().first()
        val take = device.recordTakeOnDevice(id, 1.0)
        println("  device: recorded $take into '${org.json.JSONObject(device.projectMetadata(id)).optString("name")}'")
    }

    /** The app's project files on the phone; each clip compared with the device's copy. */
    private fun printFiles(app: Application, device: StandInDevice?) {
        for (dir in listOf("Project", "Content")) {
            val files = File(app.filesDir, dir).listFiles()?.sortedBy { it.name } ?: emptyList()
            println("  phone $dir/: ${files.size} files")
            files.forEach { f ->
                val note = when {
                    dir == "Project" -> "'" + org.json.JSONObject(f.readText()).optString("name") + "'"
                    device == null -> ""
                    device.readFile(f.name)?.contentEquals(f.readBytes()) == true -> "same bytes as on the device"
                    else -> "differs from the device's"
                }
                println("    ${f.name} ${f.length()} bytes $note")
            }
        }
    }

    private fun show(activity: Activity, n: Int) {
        println("Screen $n: ${activity.javaClass.simpleName}")
        val root = activity.window.decorView
        texts(root).forEach { println("  | $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { d ->
            println("  dialog:")
            texts(d.window!!.decorView).forEach { println("  | $it") }
        }
        val file = File("target/screens/$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: ${file.path}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() }?.take(80)
            ?.let { if (view.isClickable) "[$it]" else it })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
